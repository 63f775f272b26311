/*
 * Keeps one shared video player and moves it between containers by key. When the key matches, show
 * reuses the current player: it reattaches the view, swaps the listener and resumes. For a
 * different key it releases the old player and builds a new ExoVideoPlayer wrapped in a
 * ForwardingListener. Each successful show increments sessionId, and the stop, mute and release
 * calls act only while their id and key still match. The player's events update isPlaying through
 * ForwardingListener, while hideRunnable, posted on the main looper, pushes position and duration
 * to the caller's listener as long as playback continues.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.media.PlayUrlResolver;
import com.ixtavio.cmn.module.ui.video.listener.PlayerStateListener;
import com.ixtavio.cmn.module.ui.exo.ExoVideoPlayer;

public class ContentAdViewManager {
    /**
     * Delay in milliseconds between progress ticks, and also before the first tick after show.
     */
    private static int hideDelayMs = 1000;
    private static short[] encodedStrings = {3953, 3949, 3936, 3960, 3873, 3957, 3950, 3873, 3950, 3957, 3945, 3940, 3955, 3873,
            3948, 3940, 3941, 3944, 3936, 3873, 3959, 3944, 3940, 3958, 1313, 1341, 1328, 1320, 1393, 1331, 1316, 1317,
            1393, 1343, 1342, 1317, 1393, 1332, 1343, 1328, 1331, 1341, 1332, 1393, 1314, 1330, 1332, 1343, 1332, 1314,
            7390, 7362, 7375, 7383, 7310, 7385, 7367, 7386, 7366, 7310, 7390, 7375, 7388, 7375, 7363, 7389, 7310, 7360,
            7387, 7362, 7362, 8553, 8566, 8571, 8570, 8560, 5162, 5179, 5167, 5161, 5183, 5242, 5165, 5171, 5166, 5170,
            5242, 5160, 5183, 5175, 5173, 5164, 5183, 5242, 5180, 5174, 5179, 5181, 5216};
    /**
     * Created lazily by getInstance, and the manager never clears it.
     */
    private static ContentAdViewManager instance;
    /**
     * Non-null exactly when videoView is: show sets both together and release clears both.
     */
    private ForwardingListener callbackProxy;
    /**
     * Key of the content in the current player. It is null after release, and the isEmpty checks
     * treat null and "" alike as no match.
     */
    private String currentKey;
    private Handler handler;
    private boolean isPlaying;
    private ExoVideoPlayer videoView;
    /**
     * Priority of the current holder. A show that would move the view to another container with a
     * lower value is refused.
     */
    private int priority = 1;
    /**
     * Starts at 0, so the first show returns 1 and 0 stays the refusal value. release does not
     * reset it.
     */
    private long sessionId = 0;
    /**
     * While isPlaying is true and a player exists, this sends getCurrentPosition and getDuration
     * to callbackProxy and re-posts itself. Otherwise it logs and does not re-post, which ends the
     * loop until show schedules it again.
     */
    private Runnable hideRunnable = new Runnable() {
        private static short[] encodedStrings = {-23225, -23208, -23211, -23212, -23202, -20350, -20352, -20323, -20335, -20329, -20351, -20351, -20270, -20336, -20345, -20346, -20270, -20324, -20323, -20270, -20350, -20322, -20333, -20341, -20325, -20324, -20331};

        @Override
        public final void run() {
            if (!ContentAdViewManager.this.isPlaying || ContentAdViewManager.this.videoView == null) {
                LoganLogger.debug(decode(0, 5, -23247), decode(5, 27, -20238));
            } else {
                if (ContentAdViewManager.this.callbackProxy != null) {
                    ContentAdViewManager.this.callbackProxy.onProgress(ContentAdViewManager.this.videoView.getCurrentPosition(), ContentAdViewManager.this.videoView.getDuration());
                }
                ContentAdViewManager.this.scheduleAutoHide();
            }
        }

        // Same XOR slice scheme over this runnable's own table.
        private static String decode(int i, int i2, int i3) {
            char[] cArr = new char[i2 - i];
            for (int i4 = 0; i4 < i2 - i; i4++) {
                cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
            }
            return new String(cArr);
        }
    };

    /**
     * Adds onProgress to the player callbacks. Each onVideo* event falls through to a shorter
     * default hook, so implementers may override either level.
     */
    public interface PlaybackProgressListener extends PlayerStateListener {
        void onProgress(long j, long j2);

        // The player's events reach the content views under their own names.

        default void onPrepared() {
        }

        default void onStart() {
        }

        default void onPause() {
        }

        default void onResume() {
        }

        default void onStop() {
        }

        default void onComplete() {
        }

        /**
         * A two-step chain: onVideoComplete calls onCompletion, which calls onComplete. Overriding
         * onCompletion without calling super skips onComplete. onBufferingStart and onBuffering
         * are chained the same way.
         */
        default void onCompletion() {
            onComplete();
        }

        default void onBuffering() {
        }

        default void onBufferingStart() {
            onBuffering();
        }

        default void onBufferingEnd() {
        }

        default void onError(int code, String message) {
        }

        @Override
        default void onVideoRenderStart() {
            onPrepared();
        }

        @Override
        default void onVideoStart() {
            onStart();
        }

        @Override
        default void onVideoPause() {
            onPause();
        }

        @Override
        default void onVideoResume() {
            onResume();
        }

        @Override
        default void onVideoComplete() {
            onCompletion();
        }

        @Override
        default void onVideoBufferingStart() {
            onBufferingStart();
        }

        @Override
        default void onVideoBufferingEnd() {
            onBufferingEnd();
        }

        @Override
        default void onVideoError(int code, String message) {
            onError(code, message);
        }
    }

    /**
     * While active, this updates the manager's isPlaying from player events. It forwards to
     * delegate whenever one is set, even after deactivate. show replaces delegate when it reuses
     * the player, so later events reach the newest caller.
     */
    private final class ForwardingListener implements PlaybackProgressListener {
        private boolean active;
        private PlaybackProgressListener delegate;

        public ForwardingListener(PlaybackProgressListener playbackProgressListener) {
            this.active = true;
            this.delegate = playbackProgressListener;
        }

        /**
         * Called by release so late events from a released player no longer change isPlaying or
         * start another release. They are still forwarded.
         */
        public final void deactivate() {
            this.active = false;
        }

        @Override
        public final void onVideoStart() {
            if (this.active) {
                ContentAdViewManager.this.isPlaying = true;
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoStart();
            }
        }

        @Override
        public final void onVideoComplete() {
            // Completion ends the session. release clears currentKey and the player, so the next
            // show for the same key builds a fresh player.
            if (this.active) {
                ContentAdViewManager.this.isPlaying = false;
                ContentAdViewManager.this.release();
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoComplete();
            }
        }

        @Override
        public final void onVideoResume() {
            if (this.active) {
                ContentAdViewManager.this.isPlaying = true;
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoResume();
            }
        }

        /**
         * Buffering events only forward and leave isPlaying unchanged.
         */
        @Override
        public final void onVideoBufferingStart() {
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoBufferingStart();
            }
        }

        @Override
        public final void onVideoRenderStart() {
            if (this.active) {
                ContentAdViewManager.this.isPlaying = true;
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoRenderStart();
            }
        }

        @Override
        public final void onVideoPause() {
            if (this.active) {
                ContentAdViewManager.this.isPlaying = false;
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoPause();
            }
        }

        @Override
        public final void onVideoBufferingEnd() {
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoBufferingEnd();
            }
        }

        @Override
        public final void onVideoError(int code, String msg) {
            // The player is kept, but the progress loop stops at its next tick because isPlaying
            // is false.
            if (this.active) {
                ContentAdViewManager.this.isPlaying = false;
            }
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onVideoError(code, msg);
            }
        }

        @Override
        public final void onProgress(long j, long j2) {
            PlaybackProgressListener playbackProgressListener = this.delegate;
            if (playbackProgressListener != null) {
                playbackProgressListener.onProgress(j, j2);
            }
        }
    }

    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Does not remove a tick that is already pending. The reuse path in show removes it first so
     * only one loop runs.
     */
    private void scheduleAutoHide() {
        this.handler.postDelayed(this.hideRunnable, hideDelayMs);
    }

    private ContentAdViewManager() {
        // The main looper runs every tick, so onProgress reaches listeners on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ContentAdViewManager getInstance() {
        // The second check inside the lock stops two racing first calls from creating two
        // managers.
        if (instance == null) {
            synchronized (ContentAdViewManager.class) {
                if (instance == null) {
                    instance = new ContentAdViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Attaches the player for key into viewGroup and returns the new session id, or 0 when
     * input is invalid or the request is refused. Playback is at full volume when fullVolume is
     * true and muted otherwise.
     */
    public final long show(Context context, String key, ViewGroup viewGroup, PlaybackProgressListener playbackProgressListener, int priority, boolean fullVolume) {
        // Returns 0 without touching any state. viewGroup is not checked here.
        if (context == null || TextUtils.isEmpty(key)) {
            LoganLogger.warn("", decode(50, 71, 7342));
            return 0L;
        }
        // The long-lived shared player is built on the application context, not on the context
        // passed in.
        Context applicationContext = context.getApplicationContext();
        if (this.videoView != null) {
            if (!TextUtils.isEmpty(this.currentKey) && this.currentKey.equals(key)) {
                View view = this.videoView.getView();
                ViewGroup viewGroup2 = (ViewGroup) view.getParent();
                // The view is detached, for example after stop with detach: clear the target and
                // put the view back.
                if (viewGroup2 == null) {
                    viewGroup.removeAllViews();
                    viewGroup.addView(view);
                    setVolume(fullVolume);
                } else if (viewGroup != viewGroup2) {
                    // If the current holder has priority 2 and this call passes 1, the call gets 0
                    // and the view stays where it is. An equal or higher value moves the view. If
                    // the target is already the parent, nothing moves.
                    if (priority < this.priority) {
                        LoganLogger.debug("", decode(24, 50, 1361));
                        return 0L;
                    }
                    LoganLogger.debug("", decode(0, 24, 3841));
                    viewGroup2.removeView(view);
                    viewGroup.removeAllViews();
                    viewGroup.addView(view);
                    setVolume(fullVolume);
                }
                setVolume(fullVolume);
                this.callbackProxy.delegate = playbackProgressListener;
                // Priority on a reused player only rises. A new key resets it to priority.
                this.priority = Math.max(priority, this.priority);
                // The pending tick is removed before a new one is scheduled, so the reused player
                // keeps one progress loop.
                this.videoView.resume();
                this.isPlaying = true;
                this.handler.removeCallbacks(this.hideRunnable);
                scheduleAutoHide();
                // A new id invalidates handles from earlier show calls on this key. The progress
                // tick is re-posted above.
                return ++this.sessionId;
            }
            // A different key: the old player is fully torn down before the new one is built.
            release();
        }
        this.callbackProxy = new ForwardingListener(playbackProgressListener);
        this.videoView = new ExoVideoPlayer(applicationContext, this.callbackProxy);
        this.currentKey = key;
        this.isPlaying = true;
        // A new key takes the caller's priority as is, even if it is lower than the previous
        // holder's.
        this.priority = priority;
        String playUrl = PlayUrlResolver.resolve(applicationContext, key);
        this.videoView.setVideoUrl(playUrl);
        setVolume(fullVolume);
        // Unlike the reuse path, viewGroup is not cleared first.
        viewGroup.addView(this.videoView.getView());
        scheduleAutoHide();
        return ++this.sessionId;
    }

    /**
     * Compares only the key, not a session id.
     */
    public final boolean isCurrent(String key) {
        return !TextUtils.isEmpty(this.currentKey) && this.currentKey.equals(key);
    }

    /**
     * Pauses and detaches the view.
     */
    public final void stop(long id, String key) {
        stopIfMatch(id, key, true);
    }

    /**
     * Pauses only when id and key both match the current session. With detach true the view is
     * also detached, but the player is kept, so a later show with the same key can reattach and
     * resume it.
     */
    public final void stopIfMatch(long id, String key, boolean detach) {
        ExoVideoPlayer exoVideoPlayer;
        // Any stale id, a different key or no player makes this a no-op.
        if (this.sessionId != id || TextUtils.isEmpty(this.currentKey) || !this.currentKey.equals(key) || (exoVideoPlayer = this.videoView) == null) {
            return;
        }
        // Pause does not release, so currentKey, sessionId and callbackProxy stay and the same id
        // keeps working in later calls.
        exoVideoPlayer.pause();
        LoganLogger.debug(decode(71, 76, 8479), decode(76, 99, 5210) + detach);
        if (detach) {
            View view = this.videoView.getView();
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Silently ignored for a stale id or another key. fullVolume true sets volume 1.0 and false
     * sets 0.0.
     */
    public final void setMuteIfMatch(long id, String key, boolean fullVolume) {
        if (this.sessionId != id || TextUtils.isEmpty(this.currentKey) || !this.currentKey.equals(key)) {
            return;
        }
        setVolume(fullVolume);
    }

    private void setVolume(boolean fullVolume) {
        ExoVideoPlayer exoVideoPlayer = this.videoView;
        if (exoVideoPlayer != null) {
            exoVideoPlayer.setVolume(fullVolume ? 1.0f : 0.0f);
        }
    }

    public final boolean isPlayingState() {
        return this.isPlaying;
    }

    /**
     * Only the current session's id and key can release the shared player.
     */
    public final void releaseIfMatch(long id, String key) {
        if (this.sessionId == id && !TextUtils.isEmpty(this.currentKey) && this.currentKey.equals(key)) {
            release();
        }
    }

    /**
     * Shorthand for show with priority 1 and muted playback.
     */
    public final long showAd(Context context, String key, ViewGroup viewGroup, PlaybackProgressListener playbackProgressListener) {
        return show(context, key, viewGroup, playbackProgressListener, 1, false);
    }

    /**
     * No-op without a player. The proxy is deactivated first, so any event the player emits while
     * being paused or released cannot re-enter this method. Then the tick is stopped, the view
     * detached and the player freed. sessionId and priority are left unchanged.
     */
    private void release() {
        ExoVideoPlayer exoVideoPlayer = this.videoView;
        if (exoVideoPlayer != null) {
            ForwardingListener forwardingListener = this.callbackProxy;
            if (forwardingListener != null) {
                forwardingListener.deactivate();
                this.callbackProxy = null;
            }
            this.handler.removeCallbacks(this.hideRunnable);
            exoVideoPlayer.pause();
            View view = exoVideoPlayer.getView();
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
            exoVideoPlayer.release();
            this.videoView = null;
            this.currentKey = null;
            this.isPlaying = false;
        }
    }
}

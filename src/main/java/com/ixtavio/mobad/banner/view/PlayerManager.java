/*
 * Keeps one shared video player and hands it between ad views, using the URL stored in currentId
 * to tell whose video it holds. Callers pass their own URL, and pause, resume, position, duration
 * and state requests act only when it matches currentId. playVideo and prepareVideo reuse the
 * player for the same URL, or release it and build a new ExoVideoPlayer for another; replaceVideo
 * always rebuilds. Player events pass through a PlayerListenerProxy, which updates the playing
 * flag, starts and stops a one-second progress ticker on the main-thread handler and forwards each
 * event to the caller's PlayerCallback. All these paths share the fields without locking.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.module.ui.exo.ExoVideoPlayer;

public class PlayerManager {
    private static short[] $ = new short[295];
    /**
     * Set true as soon as a player is created. It is cleared by release and by the proxy's stop,
     * pause, error and complete events; playVideo refuses to start while it is true.
     */
    private boolean playing;
    /**
     * URL the current player was created for; null after release.
     */
    private String currentId;
    private ExoVideoPlayer player;
    // Set when a pause is requested before playback has started
    private boolean pendingPause = false;
    private PlayerListenerProxy listener;
    private static PlayerManager instance;
    /**
     * Bound to the main looper, so the progress ticker and the deferred pause run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This single instance, WRAP_CONTENT in both directions and centered by the constructor, is
     * set on every player view.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);

    /**
     * Once started, it reposts itself every 1000 ms, so it runs until removeCallbacks is called
     * from release, onStop or onPause. It reports a position only while the player's state is 2
     * and a listener exists.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (player != null && player.getState() == 2 && listener != null) {
                listener.onProgress(currentId, player.getCurrentPosition());
            }

            handler.postDelayed(progressTicker, 1000L);
        }
    };

    /**
     * Starts the video for videoUrl in container. Does nothing but log when context is null, the
     * URL is empty or playing is already true.
     */
    public final void playVideo(Context context, String videoUrl, RelativeLayout container, PlayerCallback callback, boolean soundOn) {
        if (context != null && !TextUtils.isEmpty(videoUrl) && !playing) {
            Context appContext = context.getApplicationContext();
            if (player != null) {
                // Different or no recorded URL: release the old player, then fall through to build
                // a new one below.
                if (TextUtils.isEmpty(currentId) || !currentId.equals(videoUrl)) {
                    release();
                } else {
                    // Same URL: keep the loaded player, paused while its view is moved, and resume
                    // it for the new caller.
                    player.pause();
                    View view = player.getView();
                    ViewGroup parent = (ViewGroup) view.getParent();
                    // A view can have only one parent, so it is removed from the old one.
                    // removeAllViews leaves the player view as the container's only child.
                    if (parent == null || container != parent) {
                        com.ixtavio.cmn.an.logan.LoganLogger.debug($(32, 43, 2011), $(43, 67, 1185));
                        if (parent != null) {
                            parent.removeView(view);
                        }

                        container.removeAllViews();
                        view.setLayoutParams(layoutParams);
                        container.addView(view);
                        container.bringToFront();
                    }

                    // The existing proxy stays active and now forwards events to the new callback.
                    listener.setDelegate(callback);
                    if (soundOn) {
                        player.setVolume(1.0F);
                    } else {
                        player.setVolume(0.0F);
                    }

                    player.resume();
                    return;
                }
            }

            // playing is set here, before any player event, so a second playVideo is refused until
            // release or a stop, pause, error or complete event clears it.
            listener = new PlayerListenerProxy(callback);
            player = new ExoVideoPlayer(appContext, listener);
            currentId = videoUrl;
            playing = true;
            ExoVideoPlayer newPlayer = player;
            newPlayer.setVideoUrl(videoUrl);
            if (soundOn) {
                player.setVolume(1.0F);
            } else {
                player.setVolume(0.0F);
            }

            player.getView().setLayoutParams(layoutParams);
            container.addView(player.getView());
        } else {
            LoganLogger.info($(67, 78, 8781), $(78, 108, 2428) + context + $(108, 116, 7557) + playing + $(116, 121, 7893) + videoUrl);
        }

    }

    /**
     * Always discards the current player and builds a new one for videoUrl at full volume, with no
     * same-URL reuse and no playing check.
     */
    public final void replaceVideo(Context context, String videoUrl, RelativeLayout container, PlayerCallback callback) {
        if (context != null && !TextUtils.isEmpty(videoUrl)) {
            Context appContext = context.getApplicationContext();
            if (player != null) {
                // Disabling the old proxy keeps its late events from changing playing or calling
                // release() on the new player. Unlike release(), the old player is released here
                // on the calling thread.
                listener.disable();
                ViewGroup parent = (ViewGroup) player.getView().getParent();
                if (parent != null) {
                    parent.removeView(player.getView());
                }
                player.release();
            }

            listener = new PlayerListenerProxy(callback);
            player = new ExoVideoPlayer(appContext, listener);
            player.getView().setLayoutParams(layoutParams);
            container.addView(player.getView());
            currentId = videoUrl;
            playing = true;
            player.setVolume(1.0F);
            player.setVideoUrl(videoUrl);
        } else {
            LoganLogger.info($(0, 11, 7440), $(11, 32, 9108));
        }

    }

    /**
     * Same as playVideo, except that it also runs while playing is true; restartAd uses it after
     * onRelease().
     */
    public final void prepareVideo(Context context, String videoUrl, RelativeLayout container, PlayerCallback callback, boolean soundOn) {
        if (context != null && !TextUtils.isEmpty(videoUrl)) {
            Context appContext = context.getApplicationContext();
            if (player != null) {
                if (TextUtils.isEmpty(currentId) || !currentId.equals(videoUrl)) {
                    release();
                } else {
                    player.pause();
                    View view = player.getView();
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent == null || container != parent) {
                        LoganLogger.debug("", $(187, 211, 6640));
                        if (parent != null) {
                            parent.removeView(view);
                        }

                        container.removeAllViews();
                        view.setLayoutParams(layoutParams);
                        container.addView(view);
                        container.bringToFront();
                    }

                    listener.setDelegate(callback);
                    if (soundOn) {
                        player.setVolume(1.0F);
                    } else {
                        player.setVolume(0.0F);
                    }

                    player.resume();
                    return;
                }
            }

            listener = new PlayerListenerProxy(callback);
            player = new ExoVideoPlayer(appContext, listener);
            currentId = videoUrl;
            playing = true;
            ExoVideoPlayer newPlayer = player;
            newPlayer.setVideoUrl(videoUrl);
            if (soundOn) {
                player.setVolume(1.0F);
            } else {
                player.setVolume(0.0F);
            }

            player.getView().setLayoutParams(layoutParams);
            container.addView(player.getView());
        } else {
            LoganLogger.info($(211, 222, 7210), $(222, 252, 8774) + context + $(252, 257, 3274) + videoUrl);
        }

    }

    /**
     * Tears down the current player; does nothing when none exists.
     */
    public final void release() {
        LoganLogger.debug($(156, 167, 1902), $(167, 187, 3627));
        if (player != null) {
            // Disabled first, so events the old player still sends, such as onStop, no longer
            // change playing or call release() on whatever player is current by then.
            if (listener != null) {
                listener.disable();
                listener = null;
            }

            handler.removeCallbacks(this.progressTicker);
            // The player is paused at once but released on the CPU pool. oldPlayer keeps the
            // reference because player is cleared below.
            player.pause();
            final ExoVideoPlayer oldPlayer = player;
            SharedPools.executeOnCpu(new Runnable() {
                @Override
                public final void run() {
                    if (oldPlayer != null) {
                        oldPlayer.release();
                    }

                }
            });
            // The fields are cleared without waiting for that release, so a following play call
            // builds a new player straight away.
            player = null;
            currentId = null;
            playing = false;
        }

    }

    /**
     * While the player's state is 1, the pause is only recorded in pendingPause and carried out
     * after onStart; in any other state the player pauses at once. Ignored unless videoUrl is the
     * current one.
     */
    public final void pauseVideo(String videoUrl) {
        if (!TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null) {
            com.ixtavio.cmn.an.logan.LoganLogger.debug($(257, 268, 7745), $(268, 295, 2179) + player.getState());
            if (player.getState() == 1) {
                pendingPause = true;
            } else {
                player.pause();
            }
        }

    }

    /**
     * Resumes the current video if it is the given one.
     */
    public final void play(String videoUrl) {
        if (!TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null) {
            // Clearing pendingPause keeps a deferred pause from stopping the video just resumed.
            pendingPause = false;
            player.resume();
        }
    }

    /**
     * Moves the current player's view into group if it sits elsewhere, then resumes. Unlike the
     * reuse path of playVideo, it keeps the view's layout params and the current callback.
     */
    public final void reattachView(String videoUrl, ViewGroup group) {
        if (!TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null) {
            View view = player.getView();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null || group != parent) {
                com.ixtavio.cmn.an.logan.LoganLogger.debug($(121, 132, 8967), $(132, 156, 5182));
                if (parent != null) {
                    parent.removeView(view);
                }
                group.removeAllViews();
                group.addView(view);
                group.bringToFront();
            }

            player.resume();
        }

    }

    /**
     * Returns 0 when videoUrl is not the current one; for example, with "a" current,
     * getPlayPosition("b") gives 0.
     */
    public final long getPlayPosition(String videoUrl) {
        return !TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null ? player.getCurrentPosition() : 0L;
    }

    public final long getDuration(String videoUrl) {
        return !TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null ? player.getDuration() : 0L;
    }

    public final int getPlayState(String videoUrl) {
        return !TextUtils.isEmpty(currentId) && currentId.equals(videoUrl) && player != null ? player.getState() : 0;
    }

    /**
     * Created on first call under the class lock; later calls return the same instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }

        return instance;
    }

    /**
     * False when no URL is recorded and for a null or different URL, as String.equals(null) is
     * false.
     */
    public final boolean isCurrent(String videoUrl) {
        return !TextUtils.isEmpty(currentId) && currentId.equals(videoUrl);
    }

    private PlayerManager() {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Sits between the player and the caller's PlayerCallback, so the callback can be swapped with
     * setDelegate and the proxy switched off with disable(). The active flag guards only the
     * manager's own state.
     */
    private final class PlayerListenerProxy implements PlayerCallback {
        private static short[] $ = new short[295];
        private PlayerCallback delegate;
        // Cleared once the manager has released this player
        private boolean active = true;

        public PlayerListenerProxy(PlayerCallback delegate) {
            this.delegate = delegate;
        }

        public final void setDelegate(PlayerCallback delegate) {
            this.delegate = delegate;
        }

        public final void disable() {
            active = false;
        }

        @Override
        public final void onReady() {
            if (delegate != null) {
                delegate.onReady();
            }

        }

        @Override
        public final void onStart() {
            if (active) {
                playing = true;
            }

            if (delegate != null) {
                delegate.onStart();
            }

            // A pause requested while the state was 1 is applied now, posted to the main handler.
            // pendingPause is checked again there because play() may clear it first, and it is
            // reset either way.
            if (pendingPause) {
                handler.post(new Runnable() {
                    private static short[] $ = new short[295];

                    @Override
                    public final void run() {
                        if (player != null && pendingPause) {
                            LoganLogger.debug($(0, 11, -22654), $(11, 33, -26546));
                            player.pause();
                        }

                        pendingPause = false;
                    }

                    private static String $(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) ($[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }

        }

        @Override
        public final void onStop() {
            // An active proxy releases the manager's player when its video stops.
            if (active) {
                playing = false;
                release();
            }

            handler.removeCallbacks(progressTicker);
            if (delegate != null) {
                delegate.onStop();
            }

        }

        @Override
        public final void onResume() {
            if (active) {
                playing = true;
            }

            // Starts the once-per-second progress reports; onPause and onStop remove them.
            handler.post(progressTicker);
            if (delegate != null) {
                delegate.onResume();
            }

        }

        @Override
        public final void onPause() {
            if (active) {
                playing = false;
            }

            handler.removeCallbacks(progressTicker);
            if (delegate != null) {
                delegate.onPause();
            }

        }

        @Override
        public final void onError(int code, String message) {
            // An error only clears playing; unlike onStop, it neither releases the player nor
            // removes the ticker.
            if (active) {
                playing = false;
            }

            if (delegate != null) {
                delegate.onError(code, message);
            }

        }

        @Override
        public final void onComplete() {
            if (active) {
                playing = false;
            }

            handler.post(progressTicker);
            if (delegate != null) {
                delegate.onComplete();
            }

            // A deferred pause no longer applies once the video has completed.
            pendingPause = false;
            LoganLogger.debug($(0, 11, 6110), $(11, 25, 4586) + currentId);
        }

        @Override
        public final void onProgress(String videoUrl, long position) {
            // Progress is forwarded even from a disabled proxy.
            if (delegate != null) {
                delegate.onProgress(videoUrl, position);
            }

        }

        @Override
        public final void onLoading() {
            if (delegate != null) {
                delegate.onLoading();
            }

        }

        private static String $(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) ($[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

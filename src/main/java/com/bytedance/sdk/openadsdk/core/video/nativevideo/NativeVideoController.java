/*
 * Contract for a video ad's player controller: callers attach three kinds of listener, load a
 * video with loadVideo, drive it with pause, resume and release calls, and read position, duration
 * and completion back.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer;
import com.bytedance.sdk.openadsdk.core.widget.PlayTipView;

import java.util.List;
import java.util.Map;

/**
 * The player controller of a video ad.
 */
public interface NativeVideoController {
    VideoPlayer getMediaPlayer();

    /**
     * Despite its name, this setter takes the fullscreen callback.
     */
    void setStatusListener(FullscreenListener listener);

    /**
     * StateListener declares no methods, so this only passes an object of that marker type.
     */
    void setListener(StateListener listener);

    void setProgressListener(VideoListener listener);

    void onEnterFullscreen(boolean autoClick);

    void setFullScreenFlag(boolean enabled);

    void setAutoPlay(boolean enabled);

    void onShow(boolean replay);

    void onBackground();

    void setPlayPosition(long position);

    long getTotalPlayTime();

    long getPositionWithOffset();

    long getPlayedTime();

    long getVideoDuration();

    void onWidgetStateChanged(PlayTipView.Action status, String packageName);

    void setMuted(boolean mute);

    boolean isPlayCompleted();

    int getPlayedPercent();

    void onPause();

    void onPlayResume();

    void pause();

    void release();

    void stopPlayer();

    boolean isPaused();

    boolean isBufferingNow();

    void setExtraParams(Map<String, Object> params);

    void setDuration(long duration);

    long getPlayPosition();

    void setPositionOffset(long offset);

    void setPlayCompleted(boolean completed);

    /**
     * Returns the concrete VideoControlLayout rather than an interface, which ties callers to that
     * class.
     */
    VideoControlLayout getVideoControls();

    boolean loadVideo(String videoUrl, String token, int width, int height, List<String> headers,
                      String cacheKey, long startTime, boolean muted);

    /**
     * Follows the player's state for the ad view.
     */
    interface StateListener {
    }

    /**
     * Playback progress and outcome; times in milliseconds, percent of the video played.
     */
    interface VideoListener {
        void onProgress(long position, long duration);

        /**
         * Completion and error report the same pair, played time and percent, while onTimeout
         * carries neither.
         */
        void onComplete(long playedTime, int percent);

        void onError(long playedTime, int percent);

        void onTimeout();
    }
}

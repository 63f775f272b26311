/*
 * Callback contract that video control views use to report gestures (taps, long taps, touches,
 * seeks, replay, clicks, visibility) and the life of the drawing surface to whoever drives
 * playback. Every method takes the reporting VideoControlView first, so one listener can serve
 * several control views and tell them apart.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * What the video controls tell their controller: taps, seeks and the drawing surface's life.
 */
public interface VideoViewListener {
    void onVideoTap(VideoControlView controller, View view);

    void onVideoLongTap(VideoControlView controller, View view);

    void onVideoLongTap2(VideoControlView controller, View view);

    void onTouchVideo(VideoControlView controller, View view, boolean touchType, boolean clickType);

    void onVideoSeek(VideoControlView controller, int percent);

    void onReplay(VideoControlView controller, View view);

    void onSeekProgress(VideoControlView controller, int progress, boolean isFullscreen);

    void onSurfaceCreated(VideoControlView controller, SurfaceHolder holder);

    /**
     * Overload that carries only a width; the next one carries the SurfaceHolder, a command value
     * and the new size.
     */
    void onSurfaceChanged(VideoControlView controller, int videoWidth);

    void onSurfaceChanged(VideoControlView controller, SurfaceHolder holder, int cmd, int width, int height);

    void onSurfaceDestroyed(VideoControlView controller, SurfaceHolder holder);

    /**
     * TextureView counterparts of the SurfaceHolder callbacks above, handing over the
     * SurfaceTexture instead of a holder.
     */
    void onSurfaceTextureAvailable(VideoControlView controller, SurfaceTexture surface);

    void onSurfaceTextureDestroyed(VideoControlView controller, SurfaceTexture surface);

    void onViewVisible(VideoControlView controller, View view);

    void onClickVideo(VideoControlView controller, View view);
}

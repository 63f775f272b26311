package com.bytedance.sdk.openadsdk.core.video.nativevideo;

/**
 * The controls drawn over a video; callbacks name the one they come from.
 */
public interface VideoControlView {
    enum Feature {
        ALWAYS_SHOW_BACK, ALWAYS_SHOW_MEDIA
    }
}

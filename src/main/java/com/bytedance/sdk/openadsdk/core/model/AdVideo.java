/*
 * Immutable holder for a video ad's video, set once in the constructor.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * The video of a video ad: its URL, size and cache key.
 */
public class AdVideo {
    private final String url;
    private final int width;
    private final int height;
    private final String videoKey;

    /**
     * Values are stored unchecked, so a zero or negative size, or a null url or key, passes
     * through unchanged.
     */
    public AdVideo(String url, int width, int height, String videoKey) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.videoKey = videoKey;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoKey() {
        return videoKey;
    }
}

/*
 * Immutable description of one ad image, with a check that it is usable.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

/**
 * One image of an ad: its URL and size.
 */
public class AdItem {
    private final String url;
    private final int width;
    private final int height;

    public AdItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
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

    public boolean isValid() {
        // Needs a non-empty url and both sides positive; e.g. width 300 and height 0 fails.
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }
}

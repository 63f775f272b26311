package com.bytedance.sdk.openadsdk.proxy.common;

public class CacheType {

    /**
     * The cache type of a request: 1 for a preload, 0 for the others.
     */
    public static int fromPreload(boolean isPreload) {
        return isPreload ? 1 : 0;
    }
}

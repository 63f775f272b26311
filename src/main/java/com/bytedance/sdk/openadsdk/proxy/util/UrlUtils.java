package com.bytedance.sdk.openadsdk.proxy.util;

import com.bytedance.sdk.openadsdk.utils.HashUtils;

public class UrlUtils {

    /**
     * The cache key of a URL: its md5 in lower-case hex.
     */
    public static String toKey(String url) {
        return HashUtils.getMd5(url);
    }
}

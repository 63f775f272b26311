package com.bytedance.sdk.openadsdk.webbridge;

/**
 * Permission level of a bridge call, in rising order.
 */
public enum UrlPolicy {
    ALLOW, BLOCK;

    static UrlPolicy fromName(String name) {
        return valueOf(name.toUpperCase(java.util.Locale.ROOT));
    }
}

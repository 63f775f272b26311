package com.bytedance.sdk.openadsdk.proxy.cache;

/**
 * What is known of a cached resource: its full length and its content type.
 */
public class CacheEntry {
    public final String key;
    public final int type;
    public final int length;
    public final String info;

    public CacheEntry(String key, int type, int length, String info) {
        this.key = key;
        this.type = type;
        this.length = length;
        this.info = info;
    }
}

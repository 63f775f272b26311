package com.bytedance.sdk.openadsdk.preload.geckox.update.cache;

/**
 * Which channels go when an access key holds too many: STANDARD drops the least recently updated.
 */
public enum CachePolicy {
    STANDARD
}

package com.bytedance.sdk.openadsdk.cache.strategy;

/**
 * Whether queued events may be uploaded now.
 */
public interface NetworkCondition {
    boolean isAllowed();
}

package com.bytedance.sdk.openadsdk.core.model;

/**
 * Display timing of an ad, in milliseconds.
 */
public class AdCover {
    public long showStartTime;
    public long showEndTime;
    public long intervalStartTime;
    public long intervalEndTime;
    public long closeDelayTime;
    public long skipDelayTime;
}

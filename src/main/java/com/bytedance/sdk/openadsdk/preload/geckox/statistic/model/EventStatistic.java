package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

/**
 * One event of the update framework: its outcome and what it concerned.
 */
public class EventStatistic {
    public String channel;
    public long version;
    public long id;
    public long patchId;
    public int code;
    public long duration;
    public String errorMsg;
}

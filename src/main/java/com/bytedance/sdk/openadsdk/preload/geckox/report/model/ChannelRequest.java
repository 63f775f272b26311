package com.bytedance.sdk.openadsdk.preload.geckox.report.model;

import java.util.List;

/**
 * The access keys an update pass covered.
 */
public class ChannelRequest {
    public final List<String> accessKeys;

    public ChannelRequest(List<String> accessKeys) {
        this.accessKeys = accessKeys;
    }
}

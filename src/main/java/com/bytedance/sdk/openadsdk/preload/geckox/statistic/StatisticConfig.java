package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import org.json.JSONObject;

/**
 * Takes the update framework's statistics events.
 */
public interface StatisticConfig {
    void upload(String event, JSONObject data);
}

/*
 * Lets an app receive statistics events by implementing a single callback.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import org.json.JSONObject;

/**
 * An app's receiver of statistics events.
 */
public abstract class StatisticListener implements StatisticConfig {

    @Override
    public final void upload(String event, JSONObject data) {
        onEvent(event, data);
    }

    public abstract void onEvent(String category, JSONObject jsonObject);
}

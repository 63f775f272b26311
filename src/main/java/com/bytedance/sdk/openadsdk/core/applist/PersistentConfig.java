package com.bytedance.sdk.openadsdk.core.applist;

import org.json.JSONObject;

/**
 * Settings that are filled from the server's JSON and restored from storage.
 */
public interface PersistentConfig {
    void parseConfig(JSONObject data);

    void loadConfig();
}

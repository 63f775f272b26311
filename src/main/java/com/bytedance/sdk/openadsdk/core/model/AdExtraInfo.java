/*
 * Reads fixed keys from an ad's extra-switch JSON, falling back to defaults when a key is absent.
 */
package com.bytedance.sdk.openadsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra switches that come with an ad, kept as the JSON they arrived in.
 */
public class AdExtraInfo {
    private final JSONObject json;

    public AdExtraInfo(JSONObject json) {
        // Null becomes an empty object, so the getters never meet a null.
        this.json = json == null ? new JSONObject() : json;
    }

    public int getFlag() {
        return json.optInt("flag");
    }

    public int getExtraFlag() {
        return json.optInt("extra_flag");
    }

    public int getDisableFlag() {
        return json.optInt("disable_flag");
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public Object getValue() {
        return json.opt("value");
    }

    public JSONObject toJson() {
        try {
            // Reparsing the text gives a copy, so callers cannot change the stored object.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

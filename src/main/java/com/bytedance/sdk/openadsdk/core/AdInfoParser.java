package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import org.json.JSONObject;

/**
 * Builds an ad from its JSON, through {@link AdInfo#parseJson}.
 */
public final class AdInfoParser {
    private AdInfoParser() {
    }

    public static AdInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdInfo adInfo = new AdInfo();
        adInfo.parseJson(json);
        return adInfo;
    }
}

/*
 * Converts AdConfig to and from JSON, carrying only concurrentTimeout; a missing key leaves the
 * builder untouched on read and is left out on write.
 */
package com.ixtavio.mobad.service.strategy2;

import com.ixtavio.mobad.strategy.proto.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of a per-ad-type config block.
 */
public final class AdConfigCodec {

    public static AdConfig fromJson(JSONObject json) {
        AdConfig.Builder builder = new AdConfig.Builder();
        // optInt returns 0 for a value that is present but not a number.
        if (json.has("concurrentTimeout")) {
            builder.concurrentTimeout(json.optInt("concurrentTimeout"));
        }
        return builder.build();
    }

    public static JSONObject toJson(AdConfig config) throws JSONException {
        JSONObject json = new JSONObject();
        if (config.concurrentTimeout != null) {
            json.put("concurrentTimeout", config.concurrentTimeout);
        }
        return json;
    }
}

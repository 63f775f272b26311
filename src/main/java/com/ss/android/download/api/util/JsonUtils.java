package com.ss.android.download.api.util;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /** The key's value as a long, also from a numeric string; 0 when absent or not a number. */
    public static long optLong(JSONObject json, String key) {
        if (json == null) {
            return 0L;
        }
        try {
            return Long.parseLong(json.optString(key, "0"));
        } catch (NumberFormatException e) {
            return json.optLong(key, 0L);
        }
    }
}

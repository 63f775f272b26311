/*
 * Immutable holder of brand, model, OS version and language, whose toString renders them as one
 * JSON object with snake_case keys such as "os_version".
 */
package com.bytedance.sdk.openadsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts reports carry.
 */
public class DeviceInfo {
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String language;

    public DeviceInfo(String brand, String model, String osVersion, String language) {
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.language = language;
    }

    @Override
    public String toString() {
        try {
            // A null field is left out rather than written, since JSONObject.put with a null value
            // removes the key.
            return new JSONObject().put("brand", brand).put("model", model).put("os_version", osVersion)
                    .put("language", language).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

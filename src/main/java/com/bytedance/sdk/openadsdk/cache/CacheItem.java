/*
 * Builds queued ad events as a random key plus a JSON object of event fields, and converts them to
 * and from the text {"key":..., "value":...}. parse accepts exactly what toString writes.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One queued ad event: a unique key and the event's JSON.
 */
public class CacheItem {
    public final String key;
    public final JSONObject value;

    public CacheItem(String key, JSONObject value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The context is not read; the event gets the ad name and a fixed category, with value and
     * ext_value both 0.
     */
    public static CacheItem create(Context context, String tag, String label, String name, JSONObject json) {
        return createFromValues("umeng", tag, label, 0, 0, withName(json, name));
    }

    private static JSONObject withName(JSONObject json, String name) {
        JSONObject event = json == null ? new JSONObject() : json;
        try {
            // When the caller gives an object, put writes into that same object, so the caller
            // sees the added field.
            event.put("ad_name", name);
        } catch (JSONException ignored) {
        }
        return event;
    }

    public static CacheItem createFromValues(String category, String tag, String label, long value, long extValue, JSONObject json) {
        JSONObject event = json == null ? new JSONObject() : json;
        try {
            // Any of these keys already in json are overwritten; timestamp is wall-clock
            // milliseconds at creation time.
            event.put("category", category).put("tag", tag).put("label", label)
                    .put("value", value).put("ext_value", extValue).put("timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        // Every call makes a new key, so two items built from the same JSON are still distinct
        // rows.
        return new CacheItem(UUID.randomUUID().toString(), event);
    }

    /**
     * Reads the text of {@link #toString()}; null when it is not such a text.
     */
    public static CacheItem parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String key = json.optString("key", null);
            JSONObject value = json.optJSONObject("value");
            // A text missing either field, or whose value is not an object, gives null rather than
            // a partial item.
            return key == null || value == null ? null : new CacheItem(key, value);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("key", key).put("value", value).toString();
        } catch (JSONException e) {
            // Parsing "{}" gives null, since it has no key.
            return "{}";
        }
    }
}

/*
 * Every write goes through one helper that stores Long values with putLong and anything else as a
 * string, each in its own asynchronously applied edit. setData and saveAdJson write the same
 * "ad_json" key, as setTime and saveTime do for "time". Before the SDK has a context, writes are
 * dropped and readAdInfo returns null.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

/**
 * The last reported ad: its JSON, event tag and time, kept in this process's preferences.
 */
public final class LocalStore {
    private static final String FILE = "tt_ad_local_store";

    private LocalStore() {
    }

    private static SharedPreferences prefs() {
        Context context = AdSdkManager.getContext();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // The long from saveTime arrives boxed as a Long and takes this branch; the JSON and tag
        // setters take the string branch.
        if (value instanceof Long) {
            prefs.edit().putLong(key, (Long) value).apply();
        } else {
            prefs.edit().putString(key, (String) value).apply();
        }
    }

    public static void saveAdJson(String json) {
        put("ad_json", json);
    }

    public static void setData(String json) {
        saveAdJson(json);
    }

    public static void saveTag(String tag) {
        put("tag", tag);
    }

    public static void saveTime(long time) {
        put("time", time);
    }

    public static void setTime(long time) {
        saveTime(time);
    }

    public static String readAdInfo() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString("ad_json", null);
    }
}

/*
 * Thin wrapper that opens one private SharedPreferences file by name and offers typed put, get and
 * remove calls on it.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A named SharedPreferences file of this process.
 */
public final class PreferenceHelper {
    private final SharedPreferences prefs;

    private PreferenceHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Each call makes a new wrapper, but the platform returns the same SharedPreferences object
     * for a given name within the process, so wrappers on one name see each other's writes.
     */
    public static PreferenceHelper getInstance(String name, Context context) {
        return new PreferenceHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Every put and remove makes its own edit and applies it, which updates memory at once and
     * writes to disk in the background.
     */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Returns null when the key is absent; a key stored with a different type makes the getters
     * throw ClassCastException.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}

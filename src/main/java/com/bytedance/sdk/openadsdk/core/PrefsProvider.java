/*
 * Reads and writes ints and booleans in one private preferences file, through one instance shared
 * across the process.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own counters and flags, in one preferences file.
 */
public final class PrefsProvider {
    private static volatile PrefsProvider instance;
    private final SharedPreferences prefs;

    private PrefsProvider(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences("tt_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsProvider getInstance(Context context) {
        // Double-checked locking on a volatile field, so the file is opened once per process.
        if (instance == null) {
            synchronized (PrefsProvider.class) {
                if (instance == null) {
                    // The first caller's application context is kept. Once the instance exists,
                    // later calls never read the context they pass.
                    instance = new PrefsProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static PrefsProvider get(Context context) {
        return getInstance(context);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; a read right after it already sees the new value
        // from memory.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

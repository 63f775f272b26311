/*
 * Keeps the strategy config's timing values in one private SharedPreferences file. The per-package
 * values are stored under a fixed prefix followed by the package name. The three interval settings
 * and the device id are global. Every write uses apply, which updates memory at once and writes to
 * disk in the background, so a read right after a set sees the new value. A getter must read with
 * the same type that its setter wrote.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 策略配置的时间与设置, 存于 SharedPreferences.
 */
public final class CacheSettings {
    private static final String PREFS = "st_strategy_settings";
    /**
     * Per-package keys are the prefix followed by the package name, for example "last_update_" and
     * "x" give "last_update_x".
     */
    private static final String FIRST_ATTEMPT = "first_attempt_";
    private static final String LAST_ATTEMPT = "last_attempt_";
    private static final String LAST_UPDATE = "last_update_";
    private static final String CONFIG_COUNT = "config_count_";
    private static final String CACHE_INTERVAL = "cache_interval";
    private static final String RETRY_INTERVAL = "retry_interval";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String DEVICE_ID = "device_id";

    private CacheSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        // The same named file is used for every call, so every method here shares one store.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLastUpdateTime(Context context, String pkgName, long time) {
        prefs(context).edit().putLong(LAST_UPDATE + pkgName, time).apply();
    }

    public static long getLastUpdateTime(Context context, String pkgName) {
        // Returns 0 when nothing has been stored for the package, which callers can read as
        // "never".
        return prefs(context).getLong(LAST_UPDATE + pkgName, 0);
    }

    /** Time of the last successful fetch. */
    public static long getLastFetchTime(Context context, String pkgName) {
        // Reads the same key as getLastUpdateTime, so setLastUpdateTime sets both.
        return getLastUpdateTime(context, pkgName);
    }

    /**
     * Writes an int count under the config-count key, which is the same key that getRetryCount
     * reads.
     */
    public static void setConfigJson(Context context, String pkgName, int count) {
        prefs(context).edit().putInt(CONFIG_COUNT + pkgName, count).apply();
    }

    public static void setFirstAttemptTime(Context context, String pkgName, long time) {
        prefs(context).edit().putLong(FIRST_ATTEMPT + pkgName, time).apply();
    }

    public static long getFirstAttemptTime(Context context, String pkgName) {
        return prefs(context).getLong(FIRST_ATTEMPT + pkgName, 0);
    }

    public static void setLastAttemptTime(Context context, String pkgName, long time) {
        prefs(context).edit().putLong(LAST_ATTEMPT + pkgName, time).apply();
    }

    /** Time of the last refused fetch. */
    public static long getLastFailTime(Context context, String pkgName) {
        // Reads the key written by setLastAttemptTime.
        return prefs(context).getLong(LAST_ATTEMPT + pkgName, 0);
    }

    public static int getRetryCount(Context context, String pkgName) {
        return prefs(context).getInt(CONFIG_COUNT + pkgName, 0);
    }

    public static long getRetryIntervalMinutes(Context context) {
        // Retry and update intervals are stored as ints and the cache interval as a long; reading
        // a key with the other type makes SharedPreferences throw ClassCastException. The defaults
        // are 30, 60 and 10 minutes.
        return prefs(context).getInt(RETRY_INTERVAL, 30);
    }

    public static long getCacheIntervalMinutes(Context context) {
        return prefs(context).getLong(CACHE_INTERVAL, 60);
    }

    public static long getUpdateIntervalMinutes(Context context) {
        return prefs(context).getInt(UPDATE_INTERVAL, 10);
    }

    /**
     * Sets the cache interval that getCacheIntervalMinutes reads.
     */
    public static void saveLongSetting(Context context, long minutes) {
        prefs(context).edit().putLong(CACHE_INTERVAL, minutes).apply();
    }

    /**
     * Sets the retry interval that getRetryIntervalMinutes reads.
     */
    public static void saveIntSetting(Context context, int minutes) {
        prefs(context).edit().putInt(RETRY_INTERVAL, minutes).apply();
    }

    /**
     * Sets the update interval that getUpdateIntervalMinutes reads.
     */
    public static void saveExtraIntSetting(Context context, int minutes) {
        prefs(context).edit().putInt(UPDATE_INTERVAL, minutes).apply();
    }

    /**
     * The device id is stored globally, not per package.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }
}

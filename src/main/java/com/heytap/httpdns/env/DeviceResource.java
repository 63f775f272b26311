/*
 * Bundles the Android context, logger, preferences, device component and an io executor, so each
 * http dns part takes one object instead of five; every value is stored as given, without checks.
 */
package com.heytap.httpdns.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.cache.Logger;
import com.heytap.common.interfaces.DeviceComponent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * What the http dns parts share from the device and the app.
 */
public final class DeviceResource {
    private final Context context;
    private final Logger logger;
    /**
     * The white list saves its last fetch time in these preferences, so preferences without that
     * key make the list count as stale.
     */
    private final SharedPreferences sharedPreferences;
    private final DeviceComponent deviceInfo;
    private final ExecutorService ioExecutor;

    public DeviceResource(Context context, Logger logger, SharedPreferences sharedPreferences,
            DeviceComponent deviceInfo, ExecutorService ioExecutor) {
        this.context = context;
        this.logger = logger;
        this.sharedPreferences = sharedPreferences;
        this.deviceInfo = deviceInfo;
        this.ioExecutor = ioExecutor;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public DeviceComponent getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The executor is held as an ExecutorService but handed out typed only as an Executor, so
     * callers of this getter can run work without seeing the shutdown methods.
     */
    public Executor getIoExecutor() {
        return ioExecutor;
    }
}

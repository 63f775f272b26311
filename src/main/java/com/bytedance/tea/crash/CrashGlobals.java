/*
 * Holds the crash component's process-wide static state: the application context, a CrashReporter
 * built from the config, the shared CrashRegistry, a ParamCache and a lazily built DeviceInfo.
 * CrashInit sets the context, reporter and init time through initCore. Until that runs,
 * getAppContext and getCrashReporter return null and getInitTime returns 0. A getDeviceInfo call
 * made before initCore would hand a null context to DeviceInfo and cache that instance.
 */
package com.bytedance.tea.crash;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.tea.crash.common.CrashReporter;
import com.bytedance.tea.crash.common.DeviceInfo;
import com.bytedance.tea.crash.common.ParamCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 一些共享的数据
 */
public final class CrashGlobals {
    private static Context appContext;
    private static volatile String deviceId;
    private static volatile int versionCode;

    private static boolean debugEnabled = false;
    private static String channel = "default";
    private static ParamCache paramCache = new ParamCache();
    // 上报类
    @SuppressLint("StaticFieldLeak")
    private static CrashReporter crashReporter;
    // 注册表
    private static CrashRegistry registry = new CrashRegistry();
    // 设备信息
    private static volatile DeviceInfo deviceInfo = null;
    private static long initTime;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock means concurrent first calls still build exactly one DeviceInfo.
     */
    public static DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            synchronized (CrashGlobals.class) {
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo(CrashGlobals.getAppContext());
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Package-private, so it is reached only from this package. The context is stored before the
     * reporter is built, and the reporter gets that same context.
     */
    static void initCore(final Context context, final CrashConfig crashConfig) {
        initTime = System.currentTimeMillis();
        appContext = context;
        crashReporter = new CrashReporter(appContext, crashConfig);
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static volatile ConcurrentHashMap<Integer, String> tagMap;

    public static ConcurrentHashMap<Integer, String> getTagMap() {
        return tagMap;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static CrashRegistry getRegistry() {
        return registry;
    }

    public static String getChannel() {
        return channel;
    }

    public static CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public static ParamCache getParamCache() {
        return paramCache;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static long getInitTime() {
        return initTime;
    }
}

/*
 * Gathers app, process, device and session facts into one process-wide object that the first
 * getInstance(Context) call builds. The constructor reads the package name, process name, secure
 * Android id and version data once, then starts a session. The getters read Build, Locale,
 * ActivityManager, StatFs and display metrics on each call. The session id and server ids are
 * guarded by the instance lock, and the two maps by their own locks.
 */
package com.tencent.bugly.crashreport.b.a;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App, process and session facts for records and requests. Fields the session callbacks update:
 * p (current activity), q/r (last resume/pause time), s (last foreground time), t (time since
 * start), C (lifecycle lines).
 */
public final class AppInfo {
    /**
     * Set by the first getInstance(Context) call; getInstance() returns null until then.
     */
    private static AppInfo instance;
    private final Context context;
    /**
     * Fixed when the singleton is built; updateRunTime measures from here, not from process start.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * In this class both maps are read only through copies made under their own lock.
     */
    private final Map<String, String> userData = new HashMap<>();
    private final Map<String, String> deviceData = new HashMap<>();
    private boolean foreground;
    private String sessionId;
    /**
     * Empty rather than null until a setter is called.
     */
    private String serverDeviceId = "";
    private String serverUserId = "";

    /** App id. */
    public String c;
    /** Process name. */
    public String processName;
    public boolean e = true;
    /** Channel. */
    public String f = "";
    /** Device id. */
    public String g;
    /** Device model. */
    public String h = Build.MODEL;
    /** Id a reply hands back. */
    public String i = "";
    /** App version name. */
    public String j = "";
    /** SDK version. */
    public String k = "1";
    /** Package name. */
    public String l;
    public String p;
    public long q;
    public long r;
    public long s;
    public long t;
    /** App version code. */
    public int v;
    /** Process id. */
    public int w = Process.myPid();
    public boolean y;
    public boolean z;
    public boolean B = true;
    public final List<String> C = Collections.synchronizedList(new ArrayList<String>());
    /** Extra log text for reports, when the app sets one. */
    public ExtraLog D;

    public interface ExtraLog {
        String a();
    }

    private AppInfo(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold the caller's context; falls back to the given context when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.l = this.context.getPackageName();
        this.processName = processName(this.context);
        this.g = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If the package lookup throws, j stays empty and v stays 0, and construction still
        // succeeds.
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.l, 0);
            this.j = info.versionName == null ? "" : info.versionName;
            this.v = info.versionCode;
        } catch (Throwable ignored) {
        }
        // Starting a session here means getSessionId never returns null once the instance exists.
        newSession();
    }

    /**
     * Looks for the running process whose pid matches this one. If the manager or list is missing
     * or nothing matches, it falls back to the package name, which is Android's default process
     * name.
     */
    private static String processName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }

    public static synchronized AppInfo getInstance() {
        return instance;
    }

    public final void setForeground(boolean isForeground) {
        this.foreground = isForeground;
    }

    /** Starts a new session. */
    public final synchronized void newSession() {
        // Replaces the id with a fresh random UUID, so ids read after this call differ from those
        // read before.
        this.sessionId = UUID.randomUUID().toString();
    }

    public final synchronized void setServerDeviceId(String deviceId) {
        this.serverDeviceId = deviceId;
    }

    public final synchronized void setServerUserId(String userId) {
        this.serverUserId = userId;
    }

    /** OS version. */
    public final String getOsVersion() {
        // Gives "Android <release>,level <api level>", with no space after the comma.
        return "Android " + Build.VERSION.RELEASE + ",level " + Build.VERSION.SDK_INT;
    }

    /** Session id. */
    public final synchronized String getSessionId() {
        return this.sessionId;
    }

    /** App key sent with each report. */
    public final String getAppKey() {
        return this.c;
    }

    public final synchronized String getServerDeviceId() {
        return this.serverDeviceId;
    }

    public final synchronized String getServerUserId() {
        return this.serverUserId;
    }

    public final int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public final String getBrand() {
        return Build.BRAND;
    }

    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getLocale() {
        return Locale.getDefault().toString();
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    public final String getCurrentActivity() {
        return this.p;
    }

    public final long getLastResumeTime() {
        return this.q;
    }

    public final long getLastPauseTime() {
        return this.r;
    }

    /** Brings the run time up to now. */
    public final void updateRunTime() {
        // Example: if the object was built at 1000 ms and this is called at 6000 ms, t becomes
        // 5000. t stays stale until the next call.
        this.t = System.currentTimeMillis() - this.startTime;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    /**
     * If the activity service is missing, the MemoryInfo keeps its defaults and the memory getters
     * return 0.
     */
    private ActivityManager.MemoryInfo memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    public final long getTotalMemory() {
        return memory().totalMem;
    }

    public final long getAvailableMemory() {
        return memory().availMem;
    }

    public final long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes on the data partition are block count times block size, computed as a long. For
        // example, 1000000 blocks of 4096 bytes give 4096000000, which is past the int range.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public final long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks open to apps, so this can be less than the free space.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Whether a su binary is present. */
    public final boolean isRooted() {
        // Checks just these two fixed paths; a su binary anywhere else is not seen.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** User values sent with requests and records. */
    public final Map<String, String> getUserData() {
        synchronized (this.userData) {
            // Returns a copy made under the map's lock, so callers can iterate or change it
            // without locking and without touching the stored values.
            return new HashMap<>(this.userData);
        }
    }

    /** Device values sent with reports. */
    public final Map<String, String> getDeviceData() {
        synchronized (this.deviceData) {
            return new HashMap<>(this.deviceData);
        }
    }

    private DisplayMetrics display() {
        return this.context.getResources().getDisplayMetrics();
    }

    public final int getScreenWidth() {
        return display().widthPixels;
    }

    public final int getScreenHeight() {
        return display().heightPixels;
    }

    public final float getDensity() {
        return display().density;
    }

    public final int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public final String getCpuAbi() {
        // The first entry is the most preferred ABI; an empty list gives an empty string.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public final long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public final String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public final String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public final String getFingerprint() {
        return Build.FINGERPRINT;
    }
}

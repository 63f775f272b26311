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
    private static AppInfo instance;
    private final Context context;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, String> userData = new HashMap<>();
    private final Map<String, String> deviceData = new HashMap<>();
    private boolean foreground;
    private String sessionId;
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
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.l = this.context.getPackageName();
        this.processName = processName(this.context);
        this.g = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.l, 0);
            this.j = info.versionName == null ? "" : info.versionName;
            this.v = info.versionCode;
        } catch (Throwable ignored) {
        }
        c();
    }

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

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }

    public static synchronized AppInfo getInstance() {
        return instance;
    }

    public final void a(boolean isForeground) {
        this.foreground = isForeground;
    }

    /** Starts a new session. */
    public final synchronized void c() {
        this.sessionId = UUID.randomUUID().toString();
    }

    public final synchronized void c(String deviceId) {
        this.serverDeviceId = deviceId;
    }

    public final synchronized void d(String userId) {
        this.serverUserId = userId;
    }

    /** OS version. */
    public final String d() {
        return "Android " + Build.VERSION.RELEASE + ",level " + Build.VERSION.SDK_INT;
    }

    /** Session id. */
    public final synchronized String e() {
        return this.sessionId;
    }

    /** App key sent with each report. */
    public final String g() {
        return this.c;
    }

    public final synchronized String h() {
        return this.serverDeviceId;
    }

    public final synchronized String i() {
        return this.serverUserId;
    }

    public final int j() {
        return Build.VERSION.SDK_INT;
    }

    public final String k() {
        return Build.BRAND;
    }

    public final String l() {
        return Build.MANUFACTURER;
    }

    public final String m() {
        return Locale.getDefault().toString();
    }

    public final boolean o() {
        return this.foreground;
    }

    public final String p() {
        return this.p;
    }

    public final long q() {
        return this.q;
    }

    public final long r() {
        return this.r;
    }

    /** Brings the run time up to now. */
    public final void s() {
        this.t = System.currentTimeMillis() - this.startTime;
    }

    public final long t() {
        return this.startTime;
    }

    private ActivityManager.MemoryInfo memory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    public final long v() {
        return memory().totalMem;
    }

    public final long w() {
        return memory().availMem;
    }

    public final long x() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public final long y() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Whether a su binary is present. */
    public final boolean z() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** User values sent with requests and records. */
    public final Map<String, String> B() {
        synchronized (this.userData) {
            return new HashMap<>(this.userData);
        }
    }

    /** Device values sent with reports. */
    public final Map<String, String> C() {
        synchronized (this.deviceData) {
            return new HashMap<>(this.deviceData);
        }
    }

    private DisplayMetrics display() {
        return this.context.getResources().getDisplayMetrics();
    }

    public final int H() {
        return display().widthPixels;
    }

    public final int I() {
        return display().heightPixels;
    }

    public final float J() {
        return display().density;
    }

    public final int K() {
        return Runtime.getRuntime().availableProcessors();
    }

    public final String L() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public final long M() {
        return Runtime.getRuntime().maxMemory();
    }

    public final String N() {
        return Locale.getDefault().getCountry();
    }

    public final String O() {
        return TimeZone.getDefault().getID();
    }

    public final String P() {
        return Build.FINGERPRINT;
    }
}

/*
 * Reads app and device identity from a Context: the ANDROID_ID setting, the package name, the
 * installed version name and the process name. A failed version lookup yields null, and
 * getProcessName falls back to the package name when the platform gives none.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

public class AppUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        return name == null ? context.getPackageName() : name;
    }
}

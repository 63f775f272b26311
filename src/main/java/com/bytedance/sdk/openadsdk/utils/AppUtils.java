/*
 * Builds a short app identifier from the SDK-held context, such as "com.example.app/2.3.1",
 * falling back to the bare package name when the version lookup fails.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The app's package and version, as "package/versionName".
     */
    public static String getInfo() {
        // Returns null until the SDK has a context.
        Context context = AdSdkManager.getContext();
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + '/' + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}

package com.tencent.bugly.crashreport.b.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device facts the uploads need.
 */
public final class DeviceInfo {
    public static int c() {
        return Build.VERSION.SDK_INT;
    }

    /** The active network's type name, or null when no network is up. */
    public static String c(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return null;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Classifies the active connection by asking ConnectivityManager once; isWifi and isAvailable are
 * plain comparisons on that result.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: 0 none, 1 mobile, 4 Wi-Fi.
 */
public final class NetworkUtils {
    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 4;

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing or disconnected network counts as NONE; any connected type other than
            // Wi-Fi, such as Ethernet, reports MOBILE.
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
        } catch (Throwable t) {
            return NONE;
        }
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == WIFI;
    }

    public static boolean isAvailable(Context context) {
        return getNetworkType(context) != NONE;
    }
}

/*
 * Small static checks for the strategy code: package-name syntax, the network type name, whether
 * the advertising id is sent, and whether caching is on.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;
import android.os.Build;

import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;

import java.util.regex.Pattern;

public final class ConnectivityChecker {
    /**
     * Needs at least two dot-separated parts, each starting with a letter or underscore: "com.app"
     * matches, but "app" and "1com.app" do not.
     */
    private static final Pattern PACKAGE_NAME = Pattern.compile("[a-zA-Z_][\\w]*(\\.[a-zA-Z_][\\w]*)+");

    private ConnectivityChecker() {
    }

    public static boolean isValidPkgName(String name) {
        // matches() must cover the whole string, so a trailing dot fails.
        return name != null && PACKAGE_NAME.matcher(name).matches();
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkTypeName(context);
    }

    /** Whether the advertising id is sent: from API 29 on, where other device ids are closed to apps. */
    public static boolean isIdentifierEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isCacheEnabled(Context context) {
        // An interval of zero or less turns caching off.
        return CacheSettings.getCacheIntervalMinutes(context) > 0;
    }
}

package com.bytedance.tea.crash.device2;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Vendor tests for RomUtils, by build manufacturer and brand.
 */
public final class RomChecks {
    public static boolean hasIncrementalVersion() {
        return vendorContains("xiaomi");
    }

    public static boolean hasDisplayVersion() {
        return vendorContains("meizu");
    }

    /**
     * Returns the raw brand, unchanged.
     */
    public static String getRomName() {
        return Build.BRAND;
    }

    private static boolean vendorContains(String name) {
        String vendor = Build.MANUFACTURER + " " + Build.BRAND;
        // Lowercasing with Locale.ROOT stops locale rules, such as Turkish dotted i, from changing
        // the match. The test is a substring match, so "Xiaomi" as either manufacturer or brand
        // matches.
        return !TextUtils.isEmpty(vendor) && vendor.toLowerCase(Locale.ROOT).contains(name);
    }
}

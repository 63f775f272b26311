/*
 * Reads model, manufacturer, OS release and brand from android.os.Build, giving an empty string
 * wherever a field is null.
 */
package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

public final class BuildInfo {

    public static String getModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    public static String getBrand() {
        return Build.BRAND != null ? Build.BRAND : "";
    }
}

/*
 * Holds one mutable static flag and the network kinds, from none through mobile generations to
 * Wi-Fi.
 */
package com.bytedance.tea.crash.upload;

public final class UploadFlags {
    public static boolean markerClassFound;

    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI
    }
}

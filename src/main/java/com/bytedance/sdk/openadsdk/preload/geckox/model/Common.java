/*
 * Holds the identity of the app and device sent with requests; the values are fixed when the
 * object is built.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import android.os.Build;

/**
 * Who is asking, sent with each check and statistics upload.
 */
public class Common {
    public final long aid;
    public final String deviceId;
    public final String appKey;
    public final String appVersion;
    public final String ac;
    public final String accessCode;
    public final String region;
    public final String os = "android";
    /**
     * This is the Android API level as text, e.g. "30", taken from the device running the code.
     */
    public final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    public final String deviceModel = Build.MODEL;

    public Common(long aid, String deviceId, String appKey, String appVersion, String ac, String accessCode,
                  String region) {
        this.aid = aid;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.ac = ac;
        this.accessCode = accessCode;
        this.region = region;
    }
}

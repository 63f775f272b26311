/*
 * Snapshots the running device's brand, model, OS release and current default-locale language
 * code, such as "en", into a DeviceInfo.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class DeviceInfoProvider {
    private DeviceInfoProvider() {
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Locale.getDefault().getLanguage());
    }
}

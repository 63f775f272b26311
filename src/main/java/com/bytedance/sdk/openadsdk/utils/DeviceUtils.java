package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/**
 * The device facts under the name the event reports use; see {@link DeviceInfoProvider}.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return DeviceInfoProvider.getDeviceInfo(context);
    }
}

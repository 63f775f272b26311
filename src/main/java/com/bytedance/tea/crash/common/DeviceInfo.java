/*
 * Reads the device's Settings.Secure ANDROID_ID through the context's content resolver. It queries
 * again on every call and caches nothing.
 */
package com.bytedance.tea.crash.common;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getUserId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

/**
 * Ids that every report carries.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public static String getId(Context context) {
        return ConfigManager.getInstance().getAppId();
    }

    /**
     * The app package the SDK runs in.
     */
    public static String getConfigValue(Context context) {
        return context == null ? null : context.getPackageName();
    }
}

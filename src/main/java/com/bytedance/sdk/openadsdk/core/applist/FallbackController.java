package com.bytedance.sdk.openadsdk.core.applist;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

/**
 * The settings' master switch: while it is off, clicks and event uploads are dropped.
 */
public final class FallbackController {
    private FallbackController() {
    }

    public static boolean isEnabled() {
        AdConfigImpl settings = AdSdkManager.getSettings();
        return settings == null || settings.isAutoLoad();
    }
}

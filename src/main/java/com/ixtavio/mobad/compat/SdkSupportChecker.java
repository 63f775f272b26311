package com.ixtavio.mobad.compat;

import android.content.Context;
import android.os.Build;

/**
 * Whether the device can run the SDK's own ads: Android 4.4 (API 19) or later, as the SDK's
 * version checks assume.
 */
public final class SdkSupportChecker {
    private SdkSupportChecker() {
    }

    public static boolean isSupported(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

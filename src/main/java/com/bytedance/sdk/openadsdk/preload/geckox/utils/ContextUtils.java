/*
 * Keeps one shared Context, stored as its application context; volatile makes a set visible across
 * threads, and null clears it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import android.content.Context;

public class ContextUtils {
    private static volatile Context context;

    public static void setContext(Context value) {
        context = value == null ? null : value.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

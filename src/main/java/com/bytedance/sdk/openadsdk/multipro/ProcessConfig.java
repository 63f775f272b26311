package com.bytedance.sdk.openadsdk.multipro;

import android.content.Context;

/**
 * The content URI of the SDK's multi-process provider, the same for every process of the app.
 */
public final class ProcessConfig {
    public static final String AUTHORITY_SUFFIX = ".adsdk.multipro";
    public static volatile String providerUri;

    private ProcessConfig() {
    }

    public static void init(Context context) {
        providerUri = "content://" + context.getPackageName() + AUTHORITY_SUFFIX;
        MultiProcessConstants.authority = providerUri;
    }
}

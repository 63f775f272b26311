// Stand-in for the TT ad network SDK's manager: it hands out ad loaders bound to the init configuration.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final Context appContext;
    final TTAdConfig config;

    TTAdManager(Context appContext, TTAdConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : appContext, config);
    }
}

// Stand-in for the TT ad network SDK's entry (the network itself is not rebuilt here).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static TTAdManager init(Context context, TTAdConfig config) {
        System.out.println("[tt-network] init appId=" + config.appId);
        com.bytedance.sdk.openadsdk.core.ConfigManager.getInstance().setCustomController(config.customController);
        com.bytedance.sdk.openadsdk.core.AdSdkManager.init(context, config.appId, null, false);
        return new TTAdManager(context.getApplicationContext(), config);
    }
}

package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.applist.AdConfigImpl;
import com.bytedance.sdk.openadsdk.multipro.ProcessConfig;
import com.bytedance.sdk.openadsdk.multipro.prefs.MultiProcessSp;

/**
 * The SDK core: holds the application context and starts the parts the SDK runs on.
 */
public final class AdSdkManager {
    private static volatile Context context;
    private static volatile AdConfigImpl settings;

    private AdSdkManager() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        ProcessConfig.init(context);
        MultiProcessSp.init(context);
        AdConfigImpl config = new AdConfigImpl();
        config.loadConfig();
        settings = config;
    }

    public static Context getContext() {
        return context;
    }

    public static AdConfigImpl getSettings() {
        return settings;
    }

    public static Context getAppContext() {
        return context;
    }
}

/*
 * Static entry point that holds process-wide SDK state: the settings config, the stats resolver, a
 * network client slot, an initialized flag and a lazily created cache directory path. init sets up
 * SettingsManager, may prime LocationReporter, and in the main process registers an
 * activity-lifecycle hook whose resume callback calls onActivityVisible. onActivityVisible then
 * loads the reporter's state and triggers a foreground update on a background thread.
 * setConfigProvider must be called before anything reaches getConfig, because LocationReporter
 * reads hosts and URL parameters through it and getConfig throws when nothing is set.
 */
package com.bytedance.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.core.client.ClientOptions;
import com.bytedance.sdk.core.location.LocationReporter;
import com.bytedance.sdk.core.net.NetLogger;
import com.bytedance.sdk.core.net.NetworkClient;
import com.bytedance.sdk.core.net.RequestQueue;
import com.bytedance.sdk.core.net.RequestQueueFactory;
import com.bytedance.sdk.core.settings.Resolver;
import com.bytedance.sdk.core.settings.SettingsConfig;
import com.bytedance.sdk.core.settings.SettingsManager;
import com.bytedance.sdk.core.util.Logger;
import com.bytedance.sdk.core.util.ProcessUtils;

import java.io.File;

public final class SdkFacade {
    /**
     * Character table read only through decode; each slice is paired with its own key at the call
     * site, so start, end and key must change together.
     */
    private static short[] ENCODED = {3317, 3279, 3282, 3282, 3272, 3299, 3314, 3266, 3299, 3318, 3299, 3304, 3298, 3238, 3311, 3317, 3238, 3304, 3315, 3306, 3306, 4200, 4203, 4197, 4192, 4187, 4199, 4203, 4202, 4194, 4205, 4195, 5387, 5389, 5382, 5430, 5393, 5398, 5387, 5438, 5403, 5419, 5419, 5425, 5402, 5387, 5471, 5404, 5392, 5393, 5387, 5402, 5383, 5387, 5471, 5398, 5388, 5471, 5393, 5386, 5395, 5395, 810, 829, 792, 818, 793, 776, 815, 792, 791, 3033, 3038, 3033, 3012, 2960, 3025, 3028, 3038, 3029, 3012, 3011, 3028, 3035, 2960, 3028, 3029, 3030, 3025, 3013, 3036, 3012, 2960, 3028, 3033, 3010, 3029, 3027, 3012, 3039, 3010, 3017, 2960, 3029, 3010, 3010, 3039, 3010, 2960};
    private static String cacheDirPath;
    private static SettingsConfig configProvider;
    private static Resolver statsCallback;
    private static boolean initialized;

    /**
     * Public slot written by setRequestQueue; nothing in this file reads it.
     */
    public static NetworkClient requestQueue;

    static {
        // The flag is already true once the class loads, so isInitialized returns true even before
        // init or markInitialized is called.
        initialized = true;
    }

    /**
     * Requires a non-null context. Settings are initialized in every process. Reporter state is
     * loaded and an update is scheduled when ProcessUtils reports the process active, or when it
     * is a secondary process and autoInit is set, because && binds tighter than ||. Only the main
     * process goes on to hook activity resumes, and a null app means no hook is registered.
     */
    public static void init(Context appContext, Application app, boolean autoInit) {
        if (appContext == null) {
            throw new IllegalArgumentException(decode(32, 62, 5503));
        }
        SettingsManager.getInstance().init(appContext, ProcessUtils.isMainProcess(appContext));
        if (ProcessUtils.isProcessActive(appContext) || !ProcessUtils.isMainProcess(appContext) && autoInit) {
            LocationReporter.getInstance(appContext).loadState();
            LocationReporter.getInstance(appContext).scheduleUpdate(false);
        }
        if (!ProcessUtils.isMainProcess(appContext)) {
            return;
        }
        // Getting the singleton here also registers it as the stats callback, even when the block
        // above did not run.
        LocationReporter.getInstance(appContext);
        if (app != null) {
            // Only resume events are used; every other callback is empty.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public final void onActivityCreated(Activity activity, Bundle savedState) {
                }

                @Override
                public final void onActivityResumed(Activity activity) {
                    SdkFacade.onActivityVisible(activity);
                }

                @Override
                public final void onActivityStarted(Activity activity) {
                }

                @Override
                public final void onActivityStopped(Activity activity) {
                }

                @Override
                public final void onActivityDestroyed(Activity activity) {
                }

                @Override
                public final void onActivityPaused(Activity activity) {
                }

                @Override
                public final void onActivitySaveInstanceState(Activity activity, Bundle savedState) {
                }
            });
        }
    }

    public static void setConfigProvider(SettingsConfig provider) {
        configProvider = provider;
    }

    /**
     * Throws rather than returning null, so URL building and endpoint loading in LocationReporter
     * fail fast until setConfigProvider has been called.
     */
    public static SettingsConfig getConfig() {
        SettingsConfig cfg = configProvider;
        if (cfg == null) {
            throw new IllegalArgumentException(decode(0, 21, 3206));
        }
        return cfg;
    }

    public static void setStatsCallback(Resolver callback) {
        statsCallback = callback;
    }

    public static Resolver getStatsCallback() {
        return statsCallback;
    }

    /**
     * Passes null options to the factory; LocationReporter builds a new requester this way for
     * each endpoint request.
     */
    public static RequestQueue createRequester(Context appContext) {
        return RequestQueueFactory.create(appContext, null);
    }

    public static RequestQueue createRequesterWithOptions(Context appContext, ClientOptions options) {
        return RequestQueueFactory.create(appContext, options);
    }

    public static void setRequestQueue(NetworkClient queue) {
        requestQueue = queue;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void enableLogging() {
        Logger.setLevel(Logger.Level.DEBUG);
    }

    /**
     * Only the application context is captured on the caller's thread. The reporter work runs on a
     * new named thread, keeping SharedPreferences reads off the caller. getInstance runs before
     * onForeground, which does nothing while the singleton is absent.
     */
    public static void onActivityVisible(Activity activity) {
        if (activity == null) {
            return;
        }
        Context baseContext = activity.getApplicationContext();
        new Thread(decode(21, 32, 4100)) {
            @Override
            public final void run() {
                Context dt = baseContext;
                LocationReporter.getInstance(dt).loadState();
                LocationReporter.getInstance(dt);
                LocationReporter.onForeground(dt);
            }
        }.start();
    }

    /**
     * Caches the path in a static field after the first call that stores one, using a subdirectory
     * of the app cache directory. Any throwable is logged, and the current cached value is
     * returned, which is null if nothing was stored yet.
     */
    public static String getCacheDir(Context context) {
        try {
            if (TextUtils.isEmpty(cacheDirPath)) {
                File dir = new File(context.getCacheDir(), decode(62, 71, 892));
                dir.mkdirs();
                cacheDirPath = dir.getAbsolutePath();
            }
        } catch (Throwable e) {
            NetLogger.error(e, decode(71, 109, 2992));
        }
        return cacheDirPath;
    }

    // XOR-decodes a slice of the encoded string table.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so decode(0, 21, k) yields 21 characters, taken from ENCODED[0]
        // through ENCODED[20].
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

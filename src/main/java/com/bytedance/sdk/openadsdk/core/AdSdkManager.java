/*
 * Holds the process-wide SDK state in static fields and brings it up in init: the application
 * context, the optional app configuration, the multi-process store, the settings, the event queue,
 * the report manager, the video cache proxy and the resource preload. The event queue is built
 * lazily and is rebuilt after each init. Its requests take the settings' log URL when they are
 * built. The context and settings getters return null until init has run.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.BatchUploader;
import com.bytedance.sdk.openadsdk.cache.Cache;
import com.bytedance.sdk.openadsdk.cache.UploadRequest;
import com.bytedance.sdk.openadsdk.cache.CacheItem;
import com.bytedance.sdk.openadsdk.cache.CacheStore;
import com.bytedance.sdk.openadsdk.cache.strategy.StrategyProvider;
import com.bytedance.sdk.openadsdk.core.applist.AdConfigImpl;
import com.bytedance.sdk.openadsdk.multipro.ProcessConfig;
import com.bytedance.sdk.openadsdk.multipro.prefs.MultiProcessSp;
import com.bytedance.sdk.openadsdk.preload.geckox.PreloadResourceCache;
import com.bytedance.sdk.openadsdk.proxy.ProxyManager;
import com.bytedance.sdk.openadsdk.proxy.ProxyServer;
import com.bytedance.sdk.openadsdk.proxy.cache.LruCacheDirectory;
import com.bytedance.sdk.openadsdk.report.manager.ReportManager;
import com.bytedance.sdk.openadsdk.tracking.EventUploadApi;
import com.bytedance.sdk.openadsdk.tracking.EventUploadHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK core: holds the application context and the settings, and starts the parts the SDK
 * runs on: the multi-process store, the settings, the event queue and its uploader, the video cache
 * proxy and the resource-package update.
 */
public final class AdSdkManager {
    private static volatile Context context;
    private static volatile AdConfigImpl settings;
    private static volatile Cache<CacheItem> eventQueue;
    private static final ReportManager reporter = new ReportManager();

    private AdSdkManager() {
    }

    public static synchronized void init(Context ctx) {
        init(ctx, null, null, false);
    }

    public static synchronized void init(Context ctx, String appId, String appName, boolean debug) {
        // Keeps the application context so the static field does not hold an activity; falls back
        // to ctx when there is none.
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        // Without an app id, the earlier ConfigManager values stay in place.
        if (appId != null) {
            ConfigManager.getInstance().init(appId, appName, debug);
        }
        // context must be set first, because the stores, the queue and the cache directory below
        // all use it.
        ProcessConfig.init(context);
        MultiProcessSp.init(context);
        AdConfigImpl config = new AdConfigImpl();
        config.loadConfig();
        // Settings are published only after loadConfig has filled them.
        settings = config;
        // Clearing the field makes getEventQueue build a new queue with the current context; flush
        // then sends one batch of whatever was already queued.
        eventQueue = null;
        getEventQueue().flush();
        reporter.start();
        // The video cache lives in a video_cache folder under the app's cache directory, capped at
        // the settings' byte limit.
        ProxyManager.init(new LruCacheDirectory(new File(context.getCacheDir(), "video_cache"), config.getMaxCacheBytes()), context);
        ProxyServer.getInstance().start();
        PreloadResourceCache.getInstance().preloadChannels(new HashMap<>());
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static AdConfigImpl getSettings() {
        return settings;
    }

    public static ConfigManager getConfig() {
        return ConfigManager.getInstance();
    }

    /**
     * The queue of ad events, kept in the SDK database until they are uploaded.
     */
    public static Cache<CacheItem> getEventQueue() {
        // Double-checked locking: the field is volatile, so a thread outside the lock sees a fully
        // built queue.
        if (eventQueue == null) {
            synchronized (AdSdkManager.class) {
                if (eventQueue == null) {
                    // The primary strategy flushes after every 10 saves. There is no network
                    // condition, so only stop holds uploads back.
                    eventQueue = new Cache<>(new CacheStore(context), createEventUploader(), StrategyProvider.primary(), null);
                }
            }
        }
        return eventQueue;
    }

    /**
     * The uploader of the event queue: a batch goes as {"events": [...]} to the settings' log URL.
     */
    public static BatchUploader<CacheItem> createEventUploader() {
        // The uploader reads from its own CacheStore over the same context. The request's URL
        // comes from the factory, not from the null argument here.
        return new BatchUploader<CacheItem>("events", null, new CacheStore(context), getUploadRequestFactory(), null,
                StrategyProvider.primary()) {
            @Override
            public UploadRequest buildRequest(List<CacheItem> items) {
                JSONArray events = new JSONArray();
                for (CacheItem item : items) {
                    // Only each item's JSON goes into the body, not its key; two items give
                    // {"events":[{...},{...}]}.
                    events.put(item.value);
                }
                try {
                    return callback.upload(new JSONObject().put("events", events));
                } catch (org.json.JSONException e) {
                    // A null request leaves the batch queued.
                    return null;
                }
            }
        };
    }

    public static <T> UploadRequestFactory<T> getUploadRequestFactory() {
        // Settings are read each time a request is built, so a batch sent before init has no URL,
        // fails, and is not deleted.
        return batch -> new UploadRequest(settings == null ? null : settings.getLogUrl(), batch);
    }

    public static ReportManager getReporter() {
        return reporter;
    }

    public static EventUploadApi getUrlTracker() {
        return EventUploadHolder.getUploader();
    }

    public static PayloadSender getPayloadSender() {
        return (payload, retries) -> {
            UploadRequest request = new UploadRequest(settings == null ? null : settings.getLogUrl(), payload);
            // Posts up to retries + 1 times on the calling thread and stops at the first success.
            // With retries 2 that is at most three posts; a negative count sends nothing.
            for (int i = 0; i <= retries && !request.execute(); i++) {
                // retried
            }
        };
    }

    /**
     * Posts a payload, trying again up to the given number of times.
     */
    public interface PayloadSender {
        void send(JSONObject payload, int retries);
    }
}

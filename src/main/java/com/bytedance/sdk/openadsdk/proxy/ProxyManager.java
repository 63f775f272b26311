/*
 * Holds the proxy's process-wide settings in static volatile fields and wires the cache into the
 * rest of the proxy. init must run first: it records the application context, keeps the first
 * LruCacheDirectory it is given, creates the CacheEntryDb, and registers a callback that forwards
 * cache-set changes to that database. It then hands both objects to ProxyServer and
 * VideoCacheManager. The setters only store flags and numbers for other classes to read.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.proxy.cache.LruCacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.Set;

/**
 * Configuration manager for proxy
 */
public class ProxyManager {

    static volatile CacheDirectory cacheDirectory;
    static volatile LruCacheDirectory cacheConfig;
    static volatile boolean skipCheck;
    static volatile boolean cacheEnabled = true;
    /**
     * Zero until setTimeout is called; the value is stored as given, in milliseconds, with no
     * range check.
     */
    static volatile int timeout = 0;
    static volatile boolean syncWrites;
    private static volatile CacheEntryDb entryDb;

    public static volatile boolean verbose;
    public static volatile int maxConcurrent = 3;

    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    public static volatile Integer sessionId = null;

    /**
     * Sets the proxy timeout.
     */
    public static void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    /**
     * Both arguments must be non-null or an IllegalArgumentException is thrown. The context is
     * replaced on every call, but everything after the cacheConfig check runs only once: a second
     * call with another config leaves the first config, database and callback in place.
     */
    public static void init(LruCacheDirectory config, Context context) {
        if (config == null || context == null) {
            throw new IllegalArgumentException(decode(34, 76, 5789));
        }
        appContext = context.getApplicationContext();
        if (cacheConfig != null) {
            return;
        }
        CacheDirectory directory = cacheDirectory;
        // A previously set CacheDirectory may not share the config's absolute path; init throws
        // rather than let the two caches use one folder.
        if (directory != null
                && directory.directory.getAbsolutePath().equals(config.directory.getAbsolutePath())) {
            throw new IllegalArgumentException(decode(0, 34, 1076));
        }
        cacheConfig = config;
        // The database must exist before the callback is registered and before the setters below,
        // since all of them use this same instance.
        entryDb = CacheEntryDb.create(context);

        // Register cache listener
        cacheConfig.register(new LruCacheDirectory.Callback() {
            @Override
            public final void onCacheAdded(String url) {
                if (debugEnabled) {
                    Log.i(decode(0, 22, 9076), decode(22, 41, 3519).concat(String.valueOf(url)));
                }
            }

            @Override
            public final void onCacheSetChanged(Set<String> caches) {
                // Each change to the cache's set is passed straight to the shared database.
                entryDb.notifyChanged(caches, 0);
                if (debugEnabled) {
                    Log.i(decode(41, 63, 1087), decode(63, 83, 3331).concat(String.valueOf(caches)));
                }
            }

            // Builds a string from encodedChars: character k is the short at index i1 + k XORed
            // with i3, for the i2 − i1 positions starting at i1, so decode(22, 41, 3519) yields 19
            // characters.
            private static String decode(int i1, int i2, int i3) {
                char[] cs = new char[i2 - i1];
                for (int i4 = 0; i4 < i2 - i1; i4++) {
                    cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
                }
                return new String(cs);
            }

            private static short[] encodedChars = {
                    8992, 9013, 9011, 9003, 8996, 8998, 9019, 9004, 9005, 9003, 9008, 8989, 8967, 8991, 9016, 8966,
                    8961, 9015, 8981, 8983, 8988, 8977, 3537, 3546, 3528, 3487, 3548, 3550, 3548, 3543, 3546, 3487,
                    3548, 3533, 3546, 3550, 3531, 3546, 3547, 3461, 3487, 1131, 1150, 1144, 1120, 1135, 1133, 1136,
                    1127, 1126, 1120, 1147, 1110, 1100, 1108, 1139, 1101, 1098, 1148, 1118, 1116, 1111, 1114, 3424,
                    3426, 3424, 3435, 3430, 3363, 3429, 3434, 3439, 3430, 3363, 3441, 3430, 3438, 3436, 3445, 3430,
                    3431, 3375, 3363
            };
        });

        // Update proxy server cache configuration
        ProxyServer proxyServer = ProxyServer.getInstance();
        proxyServer.setFileCache(config);
        proxyServer.setStorage(entryDb);

        // Update video cache manager configuration
        final VideoCacheManager videoCacheManager = VideoCacheManager.getInstance();
        videoCacheManager.setCacheConfig(config);
        videoCacheManager.setEntryDb(entryDb);
    }

    /**
     * Sets whether HTTP content verification is skipped.
     */
    public static void setSkipCheck(boolean isSkip) {
        skipCheck = isSkip;
    }

    public static CacheDirectory getProxyConfig() {
        return cacheDirectory;
    }

    /**
     * Sets whether the cache is used.
     */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LruCacheDirectory getCache() {
        return cacheConfig;
    }

    /**
     * Read once when the class is initialised, so a later change in Logger's debug setting has no
     * effect on the logging here.
     */
    public static final boolean debugEnabled = Logger.isDebug();

    /**
     * Same scheme as the callback's decode but over this class's own table; decode(34, 76, 5789)
     * reads indices 34 to 75, giving 42 characters.
     */
    private static String decode(int i1, int i2, int i3) {
        char[] cs = new char[i2 - i1];
        for (int i4 = 0; i4 < i2 - i1; i4++) {
            cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
        }
        return new String(cs);
    }

    private static short[] encodedChars = {
            1136, 1117, 1095, 1119, 1144, 1094, 1089, 1143, 1109, 1111, 1116, 1105, 1044, 20664, 1044, 1136, 1117,
            1095, 1119, 1143, 1109, 1111, 1116, 1105, 1044, 19001, -31543, 19275, 28956, 29388, 20536, 29360, 29402,
            23393, 5849, 5876, 5870, 5878, 5841, 5871, 5864, 5854, 5884, 5886, 5877, 5880, 5821, 5884, 5875, 5881,
            5821, 5854, 5874, 5875, 5865, 5880, 5861, 5865, 5821, 5886, 5884, 5875, 5818, 5865, 5821, 5887, 5880,
            5821, 5875, 5864, 5873, 5873, 5821, 5820, 5820, 5820
    };
}

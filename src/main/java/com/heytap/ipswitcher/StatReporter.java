/*
 * Reports ip switcher events. logEvent writes the action and its key/value pairs to the debug
 * logger when one is set. The object also holds the application context, an app code, a statistics
 * callback and an executor. It derives the package name and version code from the context lazily,
 * each computed only when first read.
 */
package com.heytap.ipswitcher;

import kotlin.collections.MapsKt;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StatReporter {

    private static short[] ENCODED_STRINGS = {5497, 5480, 5482, 5474, 5480, 5486, 5484, 5447, 5480, 5476, 5484, 7270,
            7268, 7285, 7249, 7264, 7266, 7274, 7264, 7270, 7268, 7247, 7264, 7276, 7268, 7209, 7208, 7245, 7275, 7264,
            7287, 7264, 7214, 7277, 7264, 7279, 7270, 7214, 7250, 7285, 7283, 7272, 7279, 7270, 7226, 4600, 4587, 4604,
            4605, 4583, 4577, 4576, 4557, 4577, 4586, 4587, 4917, 4919, 4902, 4868, 4919, 4896, 4897, 4923, 4925, 4924,
            4881, 4925, 4918, 4919, 4986, 4987, 4891, 2408, 2389, 2376, 2382, 2392, 2393, 2370, 2399, 2398, 2307, 2371,
            2376, 2394, 2430, 2372, 2371, 2378, 2369, 2376, 2425, 2373, 2399, 2376, 2380, 2377, 2408, 2389, 2376, 2382,
            2392, 2393, 2370, 2399, 2309, 2308, 1204, 1208, 1209, 1187, 1202, 1199, 1187, 4707, 4734, 4707, 4709, 4723,
            4722, 4713, 4724, 4676, 4695, 4676, 4687, 4693, 8234, 8228, 8248, 8215, 8224, 8237, 8244, 8228, 3718, 3743,
            3769, 3833, 3823, 3740, 3771, 3758, 3771, 3719, 3758, 3745, 3755, 3747, 3754, 3773, 7843, 7856, 7843, 7848,
            7858, 7910, 5627, 5537, 5558, 5563, 5538, 5554, 5623};

    /**
     * The public constructor supplies a single-thread executor.
     */
    private final Executor executor;

    /**
     * Kotlin lazy runs the supplier on the first value access and caches the result after that.
     */
    private final Lazy packageName;

    /**
     * Also evaluated on first access. The value is 0 if the package lookup fails.
     */
    private final Lazy versionCode;

    private final Context context;

    private final int appCode;

    private final StatisticCallback statisticCallback;

    private final Logger logger;


    /**
     * The pairs become a map through mapOf, where a repeated key keeps its last value. Without a
     * logger the call does nothing.
     */
    public final void logEvent(String action, Pair<String, String>... extras) {
        Logger logger = this.logger;
        if (logger != null) {
            Logger.debug(logger, decode(136, 152, 3791),
                    decode(152, 158, 7878) + action + decode(158, 165, 5591) + MapsKt.mapOf(extras), null, null, 12);
        }
    }

    public final Context getContext() {
        return context;
    }

    /**
     * The executor is injected here, and the public constructor delegates with a new single-thread
     * executor.
     */
    private StatReporter(Context pContext, int pAppCode, StatisticCallback pStatisticCallback, Logger logger, Executor executor) {
        this.context = pContext;
        this.appCode = pAppCode;
        this.statisticCallback = pStatisticCallback;
        this.logger = logger;
        this.executor = executor;

        this.packageName = LazyKt.lazy(new PackageNameSupplier());
        this.versionCode = LazyKt.lazy(new VersionCodeSupplier());
    }

    public StatReporter(Context pContext, int pAppCode, StatisticCallback pStatisticCallback, Logger logger) {
        this(pContext, pAppCode, pStatisticCallback, logger, Executors.newSingleThreadExecutor());

    }

    final class PackageNameSupplier extends Lambda implements Function0 {
        PackageNameSupplier() {
            // Arity 0 matches Function0, whose invoke takes no arguments.
            super(0);
        }

        public final Object invoke() {
            return getContext().getPackageName();
        }
    }

    final class VersionCodeSupplier extends Lambda implements Function0 {

        VersionCodeSupplier() {
            super(0);
        }

        public final Object invoke() {
            return readVersionCode();
        }

        /**
         * Any Throwable, including a package that cannot be found, yields 0.
         */
        private int readVersionCode() {
            int versionCode;
            try {
                versionCode =
                        getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            } catch (Throwable throwable) {
                versionCode = 0;
            }
            return versionCode;
        }

    }

    // Strings are stored XOR-encoded.
    private static String decode(int start, int end, int key) {
        // Takes its values from this class's own table, so the offsets used in logEvent apply only
        // to this array.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }
}

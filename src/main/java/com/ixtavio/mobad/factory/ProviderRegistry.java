/*
 * Keeps ad providers by channel id and initialises them with per-channel app ids and logo URLs
 * from a StrategyManager. Registration queries each provider and stores it only when the query
 * succeeds. Initialisation runs on the main thread, posting through a lazily created Handler when
 * called from any other thread. A provider is initialised only when its channel has a non-empty
 * app id and AdBlocker reports that channel enabled.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.strategy.StrategyManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 注册各渠道的AdFactory并负责其初始化
 */
public class ProviderRegistry {

    /**
     * Character table read by decodeString; every call's bounds and key must stay matched to it.
     */
    private static short[] encodedChars = {4109, 4128, 4154, 4153, 4136, 4157, 4138, 4129, 4106, 4134, 4135, 4157,
            4155, 4134, 4133, 4133, 4140, 4155, 8690, 8693, 8690, 8687, 8664, 8681, 8702, 8698, 8687, 8692, 8681, 8658,
            8701, 8661, 8702, 8702, 8703, 8635, 8703, 8692, 8693, 8702, 6554, 6557, 6554, 6535, 6611, 6544, 6529, 6550,
            6546, 6535, 6556, 6529, 6611, 6528, 6554, 6537, 6550, 6601, 2198, 2299, 2250, 2269, 2265, 2252, 2269, 2293,
            2265, 2248, 2178, 3504, 3511, 3504, 3501, 3577, 3514, 3499, 3516, 3512, 3501, 3510, 3499, 3577, 3514, 3505,
            3512, 3511, 3511, 3516, 3509, 3480, 3497, 3497, 3472, 3517, 3555, 937, 952, 943, 939, 958, 933, 952, 1002,
            937, 930, 943, 937, 929, 1002, 932, 959, 934, 934, 1008, 5443, 5464, 5469, 5464, 5465, 5441, 5464, 5398,
            5459, 5444, 5444, 5465, 5444, 1092, 1107, 1107, 1102, 1107, 1051, 5869, 5824, 5850, 5849, 5832, 5853, 5834,
            5825, 5866, 5830, 5831, 5853, 5851, 5830, 5829, 5829, 5836, 5851, 5519, 5512, 5519, 5522, 5541, 5524, 5507,
            5511, 5522, 5513, 5524, 5551, 5504, 5544, 5507, 5507, 5506, 9182};
    /**
     * The tag is a one-character slice of the table.
     */
    private static String LOG_TAG = decodeString(168, 169, 9148);
    /**
     * registerProvider and destroyProviders access the map under the instance lock. getProvider,
     * hasPrimaryProvider and initProviders read it without the lock.
     */
    private HashMap<Integer, AdFactory> providerMap = new HashMap<Integer, AdFactory>();
    private boolean initialized = false;
    /**
     * Created on the first call from a non-main thread and bound to the main looper.
     */
    private Handler handler;

    private void initProviders(final Context context,
            final StrategyManager strategyManager, final boolean autoDownload) {
        LoganLogger.debug(decodeString(0, 18, 4169), decodeString(18, 40, 8603));
        Iterator<Integer> itor = providerMap.keySet().iterator();
        LoganLogger.info(LOG_TAG,
                decodeString(40, 58, 6643) + providerMap.size() + decodeString(58, 69, 2232) + providerMap
                        .toString());
        // Falls back to the package name when the application info has no name.
        String appName = context.getApplicationInfo().name;
        if (TextUtils.isEmpty(appName)) {
            appName = context.getPackageName();
        }
        while (itor.hasNext()) {
            Integer channel = itor.next();
            String appId = strategyManager.getAppIdByChannel(channel);
            String logoUrl = strategyManager.getLogoUrl(channel);
            AdFactory provider = providerMap.get(channel);
            LoganLogger.info(LOG_TAG, decodeString(69, 95, 3545) + appId);
            // A provider is initialised on every pass where both conditions hold. Nothing records
            // earlier calls, so repeated strategy-ready events call init again.
            if(!TextUtils.isEmpty(appId) && AdBlocker.getInstance().isChannelEnabled(channel)) {
                provider.init(context, appId, appName, logoUrl, autoDownload);
            }
        }
        initialized = true;
    }

    final void initProvidersOnMainThread(
            final Context context, final StrategyManager strategyManager,
            final boolean autoDownload) {
        LoganLogger.debug(decodeString(133, 151, 5801), decodeString(151, 168, 5606));
        // On the main thread the pass runs synchronously. Otherwise it is posted and runs later,
        // so the caller returns before the providers are initialised.
        if (context.getMainLooper().getThread() == Thread.currentThread()) {
            initProviders(context, strategyManager, autoDownload);
        } else {
            if(handler == null) {
                // The null check is repeated under the lock, so concurrent callers create only one
                // Handler.
                synchronized (this) {
                    if (handler == null) {
                        handler = new Handler(context.getMainLooper());
                    }
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initProviders(context, strategyManager, autoDownload);
                }
            });
        }
    }

    public final AdFactory getProvider(int channelId) {
        return providerMap.get(channelId);
    }

    /**
     * A key that is already present keeps its first provider and returns success without querying
     * the new one. Otherwise a null query result becomes a failure result, and an unsuccessful
     * result is returned as is. In both of those cases the provider is not stored.
     */
    final AdFactory.AdResult registerProvider(Context context, Integer key, AdFactory provider) {
        synchronized (this) {
            if (!providerMap.containsKey(key)) {
                AdFactory.AdResult v = provider.queryResult(context);
                if (v == null) {
                    LoganLogger.warn(LOG_TAG, decodeString(95, 114, 970) + key);
                    return new AdFactory.AdResult(false, decodeString(114, 127, 5430));
                } else if (!v.success) {
                    LoganLogger.error(LOG_TAG, decodeString(127, 133, 1057) + v.message);
                    return v;
                }
                providerMap.put(key, provider);
                return v;
            }

            return new AdFactory.AdResult(true, "");
        }
    }

    public final void destroyProviders() {
        synchronized (this) {
            // Calls release on each provider but leaves the map intact, so getProvider and
            // hasPrimaryProvider still find the providers afterwards.
            for (Integer key : providerMap.keySet()) {
                AdFactory provider = providerMap.get(key);
                provider.release();
            }
        }
    }

    /**
     * Channel 1 is the built-in channel registered by DefaultAdFactory.
     */
    final boolean hasPrimaryProvider() {
        return providerMap.containsKey(1);
    }

    /**
     * Returns the chars from start (inclusive) to end (exclusive), each XORed with key. The bounds
     * must lie within encodedChars.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }
}

/*
 * Keeps one fetched strategy in a preferences file named from the app id and package: channels,
 * config, deadLineTime, adEnableTime, a JSON object of per-position strategy strings and the
 * version it was saved under. Both readers answer through a listener: onFailed when the needed
 * string is missing, otherwise the stored values together with that version.
 */
package com.ixtavio.mobad.service.strategy;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Local cache of the fetched strategy, one preferences file per app: the channel list and app
 * config JSON with their two times, and the raw per-position strategy JSON. VERSION marks the
 * cache format; older caches are read as outdated.
 */
final class StrategyFetcher {

    interface FetchListener {
        void onLoaded(String channels, String config, long deadLineTime, long adEnableTime, int version);

        void onFailed();
    }

    interface ResultListener {
        void onResult(Map<String, String> strategyMap, int version);

        void onFailed();
    }

    /**
     * save always stores this value; a cache saved without a version reads as 0.
     */
    static final int VERSION = 2;

    private final SharedPreferences prefs;

    StrategyFetcher(Context context, String appId, String packageName) {
        this.prefs = context.getSharedPreferences("mobad_strategy_" + appId + "_" + packageName, Context.MODE_PRIVATE);
    }

    void load(FetchListener listener) {
        // Only channels decides success; config may still be null and both times 0.
        String channels = prefs.getString("channels", null);
        if (channels == null) {
            listener.onFailed();
            return;
        }
        listener.onLoaded(channels, prefs.getString("config", null), prefs.getLong("deadLineTime", 0),
                prefs.getLong("adEnableTime", 0), prefs.getInt("version", 0));
    }

    void loadStrategies(ResultListener listener) {
        String strategies = prefs.getString("strategies", null);
        if (strategies == null) {
            listener.onFailed();
            return;
        }
        try {
            JSONObject json = new JSONObject(strategies);
            Map<String, String> map = new HashMap<>();
            // Values are read with getString, so a non-string value comes back as text, e.g.
            // {"p1":{"a":1}} gives p1 mapped to {"a":1}.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String posId = keys.next();
                map.put(posId, json.getString(posId));
            }
            listener.onResult(map, prefs.getInt("version", 0));
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    void save(String channels, String config, long deadLineTime, long adEnableTime, Map<String, String> strategies) {
        // All six keys go in one edit, so a reader never sees channels from one save beside
        // strategies from another.
        prefs.edit().putString("channels", channels).putString("config", config).putLong("deadLineTime", deadLineTime)
                .putLong("adEnableTime", adEnableTime).putString("strategies", new JSONObject(strategies).toString())
                .putInt("version", VERSION).apply();
    }

    void clear() {
        // Removes every key, after which both loads report onFailed.
        prefs.edit().clear().apply();
    }
}

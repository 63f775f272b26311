/*
 * Reads the "strategies" array from a config's "data" object and checks whether a fetched list
 * brings anything that the cached list lacks. getIdSet collects the ids to consider, and
 * shouldUpdate then looks for a fetched strategy with one of those ids whose full JSON matches no
 * cached entry.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Compares the "strategies" of a fetched config with the cached ones, by their "id".
 */
public final class ConfigDiffer {

    private ConfigDiffer() {
    }

    public static JSONArray getStrategies(Context context, JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // Returns null when "data" or "strategies" is missing or has the wrong JSON type.
        return data == null ? null : data.optJSONArray("strategies");
    }

    public static HashSet<String> getIdSet(Context context, JSONObject json) {
        HashSet<String> ids = new HashSet<>();
        JSONArray strategies = getStrategies(context, json);
        // A null strategies array gives an empty set.
        for (int i = 0; strategies != null && i < strategies.length(); i++) {
            JSONObject strategy = strategies.optJSONObject(i);
            if (strategy != null) {
                // optString returns "" when there is no "id", so all strategies without an id
                // share the single key "".
                ids.add(strategy.optString("id"));
            }
        }
        return ids;
    }

    /** True when a fetched strategy is new or differs from the cached one of the same id. */
    public static boolean shouldUpdate(JSONArray cached, JSONArray fetched, HashSet<String> ids) {
        // Both arrays must be non-null. A fetched entry that is null, or whose id is not in ids,
        // is skipped.
        for (int i = 0; i < fetched.length(); i++) {
            JSONObject strategy = fetched.optJSONObject(i);
            if (strategy == null || !ids.contains(strategy.optString("id"))) {
                continue;
            }
            boolean same = false;
            // Each fetched strategy is compared with every cached entry as whole JSON text, not
            // matched by id, so key order and every field count. For example, a fetched
            // {"id":"1","v":2} against a cached {"id":"1","v":1} is not the same, and the method
            // returns true.
            for (int j = 0; j < cached.length() && !same; j++) {
                JSONObject old = cached.optJSONObject(j);
                same = old != null && old.toString().equals(strategy.toString());
            }
            if (!same) {
                return true;
            }
        }
        return false;
    }
}

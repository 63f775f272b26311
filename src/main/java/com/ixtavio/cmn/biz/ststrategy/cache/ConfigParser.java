/*
 * Turns the strategy config into an STConfigEntity: load reads the cached JSON through
 * StrategyConfigCache and passes it to parse, which copies each entry of data.meta into the
 * entity's map as a string.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;

import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the strategy config: the string values of the "meta" object inside "data".
 */
public final class ConfigParser {

    private ConfigParser() {
    }

    public static STConfigEntity load(Context context) {
        JSONObject json = StrategyConfigCache.loadConfigFile(context);
        // Null means no config file could be read, so callers can tell a missing config from an
        // empty one.
        return json == null ? null : parse(json);
    }

    public static STConfigEntity parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // Without a "data" object the whole config counts as absent; a "data" without "meta" still
        // gives an entity with an empty map.
        if (data == null) {
            return null;
        }
        STConfigEntity entity = new STConfigEntity();
        JSONObject meta = data.optJSONObject("meta");
        if (meta != null) {
            for (Iterator<String> keys = meta.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString gives a non-string value as its text; for example, 5 is stored as "5".
                entity.dataEntity.metaEntityMap.put(key, meta.optString(key));
            }
        }
        return entity;
    }
}

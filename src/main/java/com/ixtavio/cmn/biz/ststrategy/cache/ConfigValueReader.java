/*
 * Looks up one config value by key in the config that StrategyConfigCache holds, and falls back to
 * the caller's default.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;

import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;

public final class ConfigValueReader {

    private ConfigValueReader() {
    }

    /** The configured value of key, or defaultValue when the config has none. */
    public static String getValue(Context context, String key, String defaultValue) {
        STConfigEntity config = StrategyConfigCache.getConfig(context);
        // The entity's fields are public and not final, so each level is checked before use.
        if (config == null || config.dataEntity == null || config.dataEntity.metaEntityMap == null) {
            return defaultValue;
        }
        String value = config.dataEntity.metaEntityMap.get(key);
        // An absent key gives the default, while a key stored as "" keeps "".
        return value != null ? value : defaultValue;
    }
}

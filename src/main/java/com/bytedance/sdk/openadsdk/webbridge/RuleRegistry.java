/*
 * Keeps one UrlRules per namespace in rulesCache, built on first use with the cache size, storage
 * and executor from config. getRules hands out rules only for namespaces in knownHosts or equal to
 * one decoded name, and throws IllegalArgumentException for anything else. Listeners are only
 * collected into a set here.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class RuleRegistry {
    private static short[] encoded = {5850, 5853, 5825, 5830, 9211, 9172, 9176, 9168, 9158, 9157, 9172, 9174, 9168,
            9103, 9109, 1513, 1447, 1446, 1469, 1513, 1467, 1452, 1454, 1440, 1466, 1469, 1452, 1467, 1452, 1453, 1511};
    private Map<String, UrlRules> rulesCache;
    private Collection<String> knownHosts;
    private RuleRegistryConfig config;
    private Set<RuleListener> listeners;

    /**
     * Creates and caches the rules on first lookup. For an existing entry, a non-null json calls
     * update, which reloads the rules and clears their result cache; null leaves the entry as it
     * is.
     */
    private UrlRules getOrCreate(String namespace, @Nullable JSONObject json) {
        UrlRules rules = rulesCache.get(namespace);
        if (rules == null) {
            rules = new UrlRules(namespace, config.getCacheSize(), config.getStorage(), config.getExecutor(), json);
            rulesCache.put(namespace, rules);
        } else if (json != null) {
            rules.update(json);
        }
        return rules;
    }

    UrlRules getRules(@NonNull String namespace) {
        // Passes null json, so a lookup never reloads rules that already exist.
        if (knownHosts.contains(namespace) || TextUtils.equals(namespace, decode(0, 4, 5810))) {
            return getOrCreate(namespace, null);
        }
        throw new IllegalArgumentException(decode(4, 15, 9141) + namespace + decode(15, 31, 1481));
    }

    void addListener(RuleListener listener) {
        listeners.add(listener);
    }

    // XOR-decodes the slice [start, end) of encoded with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    interface RuleListener {
    }
}

// Stand-in for the network core's key-value cache store handed to the dns server client.
package com.heytap.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheStore {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}

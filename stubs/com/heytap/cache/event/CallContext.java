// Stand-in for the network core's per-call context: values attached to one call, by type.
package com.heytap.cache.event;

import java.util.concurrent.ConcurrentHashMap;

public final class CallContext {
    private final ConcurrentHashMap<Class<?>, Object> values = new ConcurrentHashMap<>();

    public <T> void put(Class<T> type, T value) {
        values.put(type, value);
    }

    public <T> T get(Class<T> type) {
        return type.cast(values.get(type));
    }
}

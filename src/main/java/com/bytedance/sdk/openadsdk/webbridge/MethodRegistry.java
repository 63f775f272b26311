package com.bytedance.sdk.openadsdk.webbridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge's methods by name, each a typed {@link ApiHandler} or a raw {@link Handler}.
 */
final class MethodRegistry {
    private final Map<String, Object> methods = new ConcurrentHashMap<>();

    void add(String name, ApiHandler<?, ?> handler) {
        methods.put(name, handler);
    }

    void add(String name, Handler handler) {
        methods.put(name, handler);
    }

    Object get(String name) {
        return methods.get(name);
    }

    /**
     * A method that takes and returns the raw text of the call.
     */
    public interface Handler {
        String handle(String rawParams) throws Exception;
    }
}

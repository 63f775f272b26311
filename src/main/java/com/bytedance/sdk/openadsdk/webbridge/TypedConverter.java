/*
 * Wraps a DataConverter so that decoding uses the parameter type each ApiHandler subclass
 * declares, found by reflection, while encoding passes straight through.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The builder's data converter, typed by the parameter type each handler declares.
 */
final class TypedConverter {
    private final DataConverter source;

    private TypedConverter(DataConverter source) {
        this.source = source;
    }

    /**
     * A null source yields no converter at all rather than a wrapper around null.
     */
    static TypedConverter from(DataConverter source) {
        return source == null ? null : new TypedConverter(source);
    }

    Object decode(String raw, ApiHandler<?, ?> handler) throws Exception {
        return source.decode(raw, paramType(handler.getClass()));
    }

    String encode(Object value) throws Exception {
        return source.encode(value);
    }

    /**
     * Walks up from the handler's class and returns the first generic superclass's first type
     * argument that is concrete; for Foo extends ApiHandler<JSONObject, String> that is
     * JSONObject. Type variables, as in a generic intermediate class, are skipped, and
     * Object.class is the fallback.
     */
    private static Type paramType(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return Object.class;
    }
}

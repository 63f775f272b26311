package com.bytedance.sdk.openadsdk.d.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: subclass it anonymously with the type as argument, then b() gives it.
 */
public abstract class a_2<T> {
    private final Type type;

    protected a_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type b() {
        return type;
    }
}

package com.heytap.nearx.cloudconfig.call;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Runs a config request: once (observe false) or as an Observable of results (observe true).
 */
public interface RequestHandler<T> {
    <R> R execute(boolean observe, Type type, Function1<? super List<? extends T>, ? extends R> callback);
}

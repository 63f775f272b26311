/*
 * Shared registry, reached through CrashGlobals.getRegistry, that holds crash listeners by
 * session, custom headers, callback lists and an optional params provider. Getters return the live
 * collections, not copies. The callback lists are CopyOnWriteArrayList, so iterating them while
 * another thread adds gives a snapshot without ConcurrentModificationException. The two maps are
 * plain HashMaps, and nothing here locks them.
 */
package com.bytedance.tea.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashRegistry {

    // 异常监听器数组
    private Map<CrashSession, List<CrashListener>> listenersByType = new HashMap<>();

    private Map<String, String> customHeaders = new HashMap<>();

    private final List<Object> javaCallbacks = new CopyOnWriteArrayList<>();
    private final List<Object> nativeCallbacks = new CopyOnWriteArrayList<>();
    private final List<Object> anrCallbacks = new CopyOnWriteArrayList<>();
    private final List<Object> dumpCallbacks = new CopyOnWriteArrayList<>();

    private ParamsProvider paramsProvider = null;


    @NonNull
    public final List<Object> getNativeCallbacks() {
        return nativeCallbacks;
    }


    /**
     * Returns null when no list has been registered for this session.
     */
    @Nullable
    public final List<CrashListener> getListeners(CrashSession crashSession) {
        return listenersByType.get(crashSession);
    }

    @NonNull
    public final List<Object> getDumpCallbacks() {
        return dumpCallbacks;
    }

    @Nullable
    public final ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * Package-private, so outside code sets the provider only through
     * CrashInit.registerParamsProvider; a later call replaces the earlier provider.
     */
    final void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    public final Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    /**
     * putAll keeps the existing headers and overwrites any with the same key.
     */
    final void addCustomHeaders(Map<? extends String, ? extends String> addCustomHeaders) {
        customHeaders.putAll(addCustomHeaders);
    }
}

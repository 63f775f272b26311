/*
 * Keeps at most one DownloadListener per channel name in a concurrent map; registering again for
 * the same channel replaces the earlier listener.
 */
package com.ss.android.downloadlib.core.helper;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listener of each download channel, one at a time.
 */
public final class DownloadEventHelper {

    private static final DownloadEventHelper INSTANCE = new DownloadEventHelper();

    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();

    public static DownloadEventHelper getInstance() {
        return INSTANCE;
    }

    public void register(String channel, DownloadListener listener) {
        // An empty channel or null listener is ignored; ConcurrentHashMap would reject nulls
        // anyway.
        if (!TextUtils.isEmpty(channel) && listener != null) {
            listeners.put(channel, listener);
        }
    }

    public void unregister(String channel) {
        // ConcurrentHashMap.remove throws on a null key, hence the check.
        if (channel != null) {
            listeners.remove(channel);
        }
    }
}

package com.ss.android.downloadlib.core;

import com.ss.android.socialbase.downloader.aidl.ListCallback;
import com.ss.android.socialbase.downloader.aidl.TaskFilter;

/**
 * The request's URL source when the host gives none: it offers no other URLs, so the request's
 * own URL and backups are used.
 */
public final class DefaultNetworkClient implements TaskFilter {

    private static final DefaultNetworkClient INSTANCE = new DefaultNetworkClient();

    public static DefaultNetworkClient getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean filter(ListCallback callback) {
        return false;
    }
}

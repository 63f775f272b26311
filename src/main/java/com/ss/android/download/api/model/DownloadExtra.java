package com.ss.android.download.api.model;

/**
 * How one ad download behaves: dialog, link and download modes, batching.
 */
public interface DownloadExtra {

    int getMode();

    int getLinkMode();

    int getStatus();

    boolean isReady();

    int getBatchSize();

    int getBatchLimit();

    boolean isFromCache();
}

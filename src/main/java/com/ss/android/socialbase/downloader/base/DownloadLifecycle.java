package com.ss.android.socialbase.downloader.base;

/**
 * Load state of the download cache.
 */
public enum DownloadLifecycle {
    INITIALIZING, READY
}

package com.ss.android.socialbase.downloader.downloader;

/**
 * Gives the delay before a task's next retry.
 */
public interface DownloadTracker {

    long getRetryDelay(int downloadId, int retryCount);
}

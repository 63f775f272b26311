package com.ss.android.socialbase.downloader.downloader;

/**
 * Adjusts a task's retry count by its priority.
 */
public interface RetryCountPolicy {

    int adjustRetryCount(int retryCount, com.ss.android.socialbase.downloader.constant.DownloadPriority priority);
}

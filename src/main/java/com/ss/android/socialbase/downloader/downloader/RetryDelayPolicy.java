package com.ss.android.socialbase.downloader.downloader;

/**
 * Gives the delay before a task's next retry.
 */
public interface RetryDelayPolicy {

    long getRetryDelay(int downloadId, int retryCount);
}

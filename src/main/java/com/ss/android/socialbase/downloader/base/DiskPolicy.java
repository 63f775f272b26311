package com.ss.android.socialbase.downloader.base;

/**
 * Retry state of a task that waits for free disk space.
 */
public enum DiskPolicy {
    NONE, WAITING, DONE, FINISHED
}

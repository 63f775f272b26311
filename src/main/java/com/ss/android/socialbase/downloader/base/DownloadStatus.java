/*
 * Integer codes 1 to 5 for a task's async-retry state; StatusFlag reuses WAITING, RESUMED and DONE
 * as its own values.
 */
package com.ss.android.socialbase.downloader.base;

/**
 * Async-retry state of a task.
 */
public final class DownloadStatus {
    public static final int NONE = 1;
    public static final int WAITING = 2;
    public static final int ASYNC_WAITING = 3;
    public static final int RESUMED = 4;
    public static final int DONE = 5;

    private DownloadStatus() {
    }
}

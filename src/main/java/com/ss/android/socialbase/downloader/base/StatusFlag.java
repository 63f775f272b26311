package com.ss.android.socialbase.downloader.base;

/**
 * The DownloadStatus values a running task moves between.
 */
public final class StatusFlag {
    public static final int WAITING = DownloadStatus.WAITING;
    public static final int ACTIVE = DownloadStatus.RESUMED;
    public static final int FINISHED = DownloadStatus.DONE;

    private StatusFlag() {
    }
}

package com.ss.android.socialbase.downloader.constants;

/**
 * Kinds of task records DownloadCenter.clearTasks can clear.
 */
public final class TaskTypes {
    public static final int primary = 1;
    public static final int secondary = 2;

    private TaskTypes() {
    }
}

package com.ss.android.downloadlib.core.task;

import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Tells the status listeners that a finished download's app is installed.
 */
public class DownloadRunnable implements Runnable {

    private final DownloadInfo downloadInfo;

    public DownloadRunnable(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        DownloadTaskManager.getInstance().notifyError(downloadInfo, downloadInfo.getPackageName());
    }
}

package com.ss.android.socialbase.appdownloader.callback;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Told of a download's status changes and errors, with the status code.
 */
public interface TaskCallback {

    void onStatusChanged(DownloadInfo downloadInfo, DownloadException exception, int status);
}

package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Decides what to do with a failed task (reported with the retry kind).
 */
public interface ErrorListener {

    void onError(DownloadInfo info, DownloadException e, int retryType);
}

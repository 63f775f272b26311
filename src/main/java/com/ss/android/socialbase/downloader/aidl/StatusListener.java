package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;

/**
 * Result of a file check or move.
 */
public interface StatusListener {

    void onSuccess();

    void onFailed(DownloadException e);
}

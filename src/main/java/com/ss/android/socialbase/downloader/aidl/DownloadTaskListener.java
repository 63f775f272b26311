/*
 * Receives the state changes of one download task, each with the task's DownloadInfo. The three
 * error-type events (warning, error, failure) also carry the DownloadException.
 * BaseDownloadTaskListener gives empty versions of all twelve, and IDownloadTaskListener mirrors
 * them over Binder.
 */
package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Listener of one task: each state change of the download.
 */
public interface DownloadTaskListener {

    void onStart(DownloadInfo info);

    void onWait(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onPause(DownloadInfo info);

    void onResume(DownloadInfo info);

    void onRetry(DownloadInfo info);

    void onWarning(DownloadInfo info, DownloadException e);

    void onError(DownloadInfo info, DownloadException e);

    void onFailure(DownloadInfo info, DownloadException e);

    void onSuccess(DownloadInfo info);

    void onFinish(DownloadInfo info);

    void onCancel(DownloadInfo info);
}

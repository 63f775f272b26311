package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Task listener in the app layer's terms: started, progress, paused, failed, completed,
 * canceled and installed. Each engine event is handed to the matching hook.
 */
public abstract class DownloadListenerAdapter extends BaseDownloadTaskListener {

    @Override
    public void onStart(DownloadInfo info) {
        onStarted(info);
    }

    @Override
    public void onPause(DownloadInfo info) {
        onPaused(info);
    }

    @Override
    public void onFailure(DownloadInfo info, DownloadException e) {
        onError(info, e);
        onFailed(info);
    }

    @Override
    public void onSuccess(DownloadInfo info) {
        onCompleted(info);
    }

    @Override
    public void onCancel(DownloadInfo info) {
        onCanceled(info);
    }

    public void onStarted(DownloadInfo info) {
    }

    public void onPaused(DownloadInfo info) {
    }

    public void onFailed(DownloadInfo info) {
    }

    public void onCompleted(DownloadInfo info) {
    }

    public void onCanceled(DownloadInfo info) {
    }

    public void onInstalled(DownloadInfo info) {
    }
}

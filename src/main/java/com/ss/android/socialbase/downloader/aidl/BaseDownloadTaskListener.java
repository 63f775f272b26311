/*
 * Implements every DownloadTaskListener callback as an empty method, so a subclass overrides just
 * the events it needs and the rest are dropped. DownloadListenerAdapter builds on it to route a
 * few of these events to its own hooks.
 */
package com.ss.android.socialbase.downloader.aidl;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * DownloadTaskListener with every event ignored; subclasses take the ones they need.
 */
public abstract class BaseDownloadTaskListener implements DownloadTaskListener {

    /**
     * Every body in this class is empty, so an override gains nothing by calling super.
     */
    @Override
    public void onStart(DownloadInfo info) {
    }

    @Override
    public void onWait(DownloadInfo info) {
    }

    @Override
    public void onProgress(DownloadInfo info) {
    }

    @Override
    public void onPause(DownloadInfo info) {
    }

    @Override
    public void onResume(DownloadInfo info) {
    }

    @Override
    public void onRetry(DownloadInfo info) {
    }

    @Override
    public void onWarning(DownloadInfo info, DownloadException e) {
    }

    @Override
    public void onError(DownloadInfo info, DownloadException e) {
    }

    @Override
    public void onFailure(DownloadInfo info, DownloadException e) {
    }

    @Override
    public void onSuccess(DownloadInfo info) {
    }

    @Override
    public void onFinish(DownloadInfo info) {
    }

    @Override
    public void onCancel(DownloadInfo info) {
    }
}

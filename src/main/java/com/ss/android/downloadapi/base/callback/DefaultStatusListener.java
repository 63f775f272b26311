/*
 * Implements each DownloadStateListener callback it overrides as an empty method, so code that
 * holds this listener can call any of them without a null check and nothing happens.
 */
package com.ss.android.downloadapi.base.callback;

import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadHelper;
import com.ss.android.download.api.model.DownloadModel;

/**
 * The listener a controller keeps when the host registered none; it does nothing itself.
 */
public class DefaultStatusListener implements DownloadStateListener {

    @Override public void onDownloadStart(DownloadModel model, DownloadExtra extra) { }
    @Override public void onIdle() { }
    @Override public void onStatusUpdate(DownloadHelper helper) { }
    @Override public void onProgress(DownloadHelper helper, int percent) { }
    @Override public void onPaused(DownloadHelper helper, int percent) { }
    @Override public void onFailed(DownloadHelper helper) { }
    @Override public void onCompleted(DownloadHelper helper) { }
    @Override public void onInstalled(DownloadHelper helper) { }
}

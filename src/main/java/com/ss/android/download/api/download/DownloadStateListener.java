/*
 * Callbacks for one ad's download. The start call carries the model and extra, idle carries
 * nothing, and the status, progress, pause, failure, completion and install calls each carry the
 * DownloadHelper state.
 */
package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadHelper;
import com.ss.android.download.api.model.DownloadModel;

/**
 * Status callbacks of one ad's download, registered on its controller.
 */
public interface DownloadStateListener {

    void onDownloadStart(DownloadModel model, DownloadExtra extra);

    void onIdle();

    void onStatusUpdate(DownloadHelper helper);

    /**
     * The percent comes as its own argument next to the helper.
     */
    void onProgress(DownloadHelper helper, int percent);

    void onPaused(DownloadHelper helper, int percent);

    void onFailed(DownloadHelper helper);

    void onCompleted(DownloadHelper helper);

    void onInstalled(DownloadHelper helper);
}

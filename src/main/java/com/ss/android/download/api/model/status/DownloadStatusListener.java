/*
 * Listens to every download rather than one. Ad events arrive with the model, extra and config
 * together, while the start, detail and error calls are keyed by the download's DownloadInfo with
 * a message, label or exception.
 */
package com.ss.android.download.api.model.status;

import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Process-wide listener of every download's start, events and errors.
 */
public interface DownloadStatusListener {

    void onAdEvent(DownloadModel model, DownloadExtra extra, DownloadConfig config);

    void onStart(DownloadInfo downloadInfo);

    void onStartDetail(DownloadInfo downloadInfo, String message);

    void onEventDetail(DownloadInfo downloadInfo, DownloadException exception, String label);

    void onError(DownloadInfo downloadInfo, String message);
}

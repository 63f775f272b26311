/*
 * Lets a caller set up one ad's download step by step and then start it. The setters return a
 * DownloadManagerApi, so context, model, config, extra and callbacks can be chained before
 * resume(). Callbacks are added under an int type and removed by an int key, and the caller can
 * bind or unbind a download id.
 */
package com.ss.android.downloadlib.core;

import android.content.Context;

import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;

/**
 * The download of one ad: its model, config and listeners, started by resume().
 */
public interface DownloadManagerApi {

    DownloadManagerApi setContext(Context context);

    DownloadManagerApi setDownloadModel(DownloadModel downloadModel);

    DownloadManagerApi setConfig(DownloadConfig downloadConfig);

    DownloadManagerApi setExtraParams(DownloadExtra extraParams);

    DownloadManagerApi addCallback(int type, DownloadStateListener listener);

    DownloadManagerApi clearCache();

    boolean removeCallback(int key);

    void bindDownloadId(long downloadId);

    void resume();

    void unbindDownload();

    void removeDownloadModel();

    boolean isRunning();

    long getLastStopTime();
}

package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Told of every status change of a task.
 */
public interface ExtraConfig {

    void onStatusChanged(DownloadInfo info, int status, int subStatus);
}

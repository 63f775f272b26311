package com.ss.android.download.api.model;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The state of one download as its status listeners see it.
 */
public class DownloadHelper {

    public int status;
    public long id;
    public long currentBytes;
    public long totalBytes;
    public String fileName;
    public String filePath;

    /** Copies the download's state; a null info leaves it as it was. */
    public void update(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        id = downloadInfo.getId();
        status = downloadInfo.getStatus();
        currentBytes = downloadInfo.getCurBytes();
        totalBytes = downloadInfo.getTotalBytes();
        fileName = downloadInfo.getName();
        filePath = downloadInfo.getSavePath();
    }
}

package com.ss.android.socialbase.downloader.aidl;

/**
 * Receives a process-wide download event (task id and event code).
 */
public interface DownloadCallback2 {

    void onDownloadEvent(int downloadId, int event);
}

package com.ss.android.socialbase.downloader.aidl;

/**
 * Receives a process-wide download event (task id and event code).
 */
public interface DownloadEventCallback {

    void onDownloadEvent(int downloadId, int event);
}

package com.ss.android.socialbase.downloader.aidl;

/**
 * Record of a task kept by DownloadCenter until clearTasks drops it.
 */
public final class DownloadTaskRecord {
}

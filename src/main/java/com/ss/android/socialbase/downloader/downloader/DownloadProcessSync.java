/*
 * Mirrors into this process's DownloadInfoStore the task changes that another process reports. An
 * update re-reads the record from the storage given by DownloadStorageFactory and writes it into
 * the cache; a removal drops the id. init only records the app context, which must happen before
 * anything reads that context, such as DownloadDatabaseHelper.getInstance.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.impls.DownloadStorageFactory;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Keeps this process's task cache in step with the independent download process, which reports
 * each task it updates or removes.
 */
public final class DownloadProcessSync {

    private DownloadProcessSync() {
    }

    public static void init(Context context) {
        DownloadCenter.setAppContext(context);
    }

    public static void onTaskUpdated(int downloadId) {
        DownloadInfoStore cache = DownloadCenter.getDownloadInfoStore();
        // The cache write is skipped when there is no cache or no record exists for the id in that
        // storage.
        DownloadInfo info = DownloadStorageFactory.getStorage(true).getDownloadInfo(downloadId);
        if (cache != null && info != null) {
            cache.updateDownloadInfo(info);
        }
    }

    public static void onTaskRemoved(int downloadId) {
        DownloadInfoStore cache = DownloadCenter.getDownloadInfoStore();
        if (cache != null) {
            cache.removeDownloadInfo(downloadId);
        }
    }
}

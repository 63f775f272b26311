package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadStorage;

/**
 * Gives the download service of this process (false) or the client of the independent download
 * process (true).
 */
public final class DownloadStorageFactory {

    private static volatile DownloadStorage localStorage;
    private static volatile DownloadStorage independentStorage;

    private DownloadStorageFactory() {
    }

    public static DownloadStorage getStorage(boolean independent) {
        if (independent) {
            if (independentStorage == null) {
                synchronized (DownloadStorageFactory.class) {
                    if (independentStorage == null) {
                        independentStorage = new IndependentDownloadProxy();
                    }
                }
            }
            return independentStorage;
        }
        if (localStorage == null) {
            synchronized (DownloadStorageFactory.class) {
                if (localStorage == null) {
                    localStorage = new DownloadServiceImpl();
                }
            }
        }
        return localStorage;
    }

    /** True once the independent process's store has been asked for. */
    public static boolean isUseSql() {
        return independentStorage != null;
    }
}

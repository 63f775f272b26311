/*
 * Offers three ways to free space, and the caller picks which to run: empty the app's internal
 * cache folder, empty its external cache folder, or delete the APK-type downloads whose package is
 * already installed. Folders are cleared depth first, so each subfolder is empty before its own
 * delete is tried. The cache methods need the context that DownloadGlobals holds.
 */
package com.ss.android.downloadlib.core.helper;

import android.content.Context;

import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.List;

/**
 * Frees storage for a download that does not fit.
 */
public final class DownloadCleaner {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private DownloadCleaner() {
    }

    /** Empties the app's internal cache folder. */
    public static void cleanCache() {
        // Only the folder's contents are removed; the cache folder itself stays.
        deleteChildren(DownloadGlobals.getContext().getCacheDir());
    }

    /** Empties the app's external cache folder. */
    public static void cleanTempFiles() {
        // getExternalCacheDir returns null when shared storage is unavailable; deleteChildren then
        // does nothing.
        deleteChildren(DownloadGlobals.getContext().getExternalCacheDir());
    }

    /** Deletes the APKs of finished downloads whose app is installed already. */
    public static void cleanDownloads(Context context) {
        // Selects downloads by the APK MIME type; a null result means nothing to clean.
        List<DownloadInfo> infos = DownloadTaskRegistry.queryAll(APK_MIME_TYPE);
        if (infos == null) {
            return;
        }
        for (DownloadInfo info : infos) {
            // Entries with no path, or whose package is not installed, are kept.
            if (info.getFilePath() != null && AppUtils.isPackageInstalled(context, info.getPackageName())) {
                new File(info.getFilePath()).delete();
            }
        }
    }

    private static void deleteChildren(File dir) {
        // listFiles gives null for a path that is not a folder or cannot be read, and that ends
        // the walk.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Recurses first because File.delete fails on a folder that still has entries.
                deleteChildren(child);
            }
            child.delete();
        }
    }
}

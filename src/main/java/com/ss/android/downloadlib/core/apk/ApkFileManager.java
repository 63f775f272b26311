/*
 * Works on the files of the registry's downloads. It sums the on-disk size of every file for a
 * URL, and it deletes a download's file once its app is installed, reached either from a
 * DownloadInfo or from a StatRecord's download id.
 */
package com.ss.android.downloadlib.core.apk;

import android.text.TextUtils;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.List;

/**
 * The APK files that ad downloads left on the device.
 */
public final class ApkFileManager {

    private static final ApkFileManager INSTANCE = new ApkFileManager();

    public static ApkFileManager getInstance() {
        return INSTANCE;
    }

    /** Bytes of the downloaded APKs of the URL still on disk. */
    public long query(String url) {
        // A null or empty URL returns 0 without querying the registry.
        if (TextUtils.isEmpty(url)) {
            return 0L;
        }
        long bytes = 0L;
        List<DownloadInfo> infos = DownloadTaskRegistry.getDownloadInfoList(url);
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // Entries with no path, a missing file or a directory add nothing. With two
                // existing files of 10 and 20 bytes the result is 30.
                File file = info.getFilePath() == null ? null : new File(info.getFilePath());
                if (file != null && file.isFile()) {
                    bytes += file.length();
                }
            }
        }
        return bytes;
    }

    /** The installed download's APK is no longer needed. */
    public static void onDownloadInstalled(DownloadInfo info) {
        if (info != null && info.getFilePath() != null) {
            // The delete result is not checked, so a file that cannot be removed is left without
            // notice.
            new File(info.getFilePath()).delete();
        }
    }

    /**
     * Looks up the DownloadInfo by the record's download id; a null record does nothing, and a
     * null info is ignored by onDownloadInstalled.
     */
    public static void onAdInstalled(StatRecord record) {
        if (record != null) {
            onDownloadInstalled(DownloadTaskRegistry.getDownloadInfo(record.getDownloadId()));
        }
    }
}

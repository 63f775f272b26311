package com.ss.android.downloadlib.core.finish;

import com.ss.android.downloadlib.core.storage.InstallPathHelper;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Takes note of a finished ad download so that its install can be matched and reported.
 */
public final class DownloadFinishHandler {

    private DownloadFinishHandler() {
    }

    public static void handle(DownloadInfo info, long adId, String downloadExtra, String packageName) {
        if (info == null) {
            return;
        }
        InstallPathHelper.getInstance().addInstallPath(packageName, info.getFilePath(), info.getStatus());
    }
}

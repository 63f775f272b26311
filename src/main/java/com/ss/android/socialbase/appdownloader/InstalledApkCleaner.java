package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

/**
 * Frees the space of a downloaded APK once its app is installed.
 */
public final class InstalledApkCleaner {

    static final class Holder {
        static final InstalledApkCleaner INSTANCE = new InstalledApkCleaner();
    }

    /** Deletes the task's APK when it is the package that was installed. */
    public void onAppInstalled(DownloadInfo info, String packageName) {
        if (info == null || TextUtils.isEmpty(info.getSavePath()) || TextUtils.isEmpty(info.getName())) {
            return;
        }
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(info.getPackageName())
                && !packageName.equals(info.getPackageName())) {
            return;
        }
        File apk = new File(info.getSavePath(), info.getName());
        if (apk.isFile()) {
            apk.delete();
        }
    }
}

package com.ss.android.socialbase.appdownloader.callback;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The host's say on installs and its view of notification and install events.
 */
public interface AppDownloadListener {

    void onDetach(DownloadInfo downloadInfo);

    void onPackageNameMismatch(int downloadId, String packageName);

    boolean isInstallRejected();

    boolean shouldRejectInstall();

    void handleAppInstalled(String packageName);

    void onNotificationEvent(int downloadId, int event);
}

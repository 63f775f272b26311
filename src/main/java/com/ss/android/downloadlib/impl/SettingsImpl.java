package com.ss.android.downloadlib.impl;

import android.content.Context;

import com.ss.android.downloadlib.AdDownloadEventHandler;
import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The download library's side of the app downloader's install decisions: installs go ahead,
 * installed packages go to the ad event handler, and notification events need nothing here.
 */
public class SettingsImpl implements AppDownloadListener {

    private final Context context;

    public SettingsImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onDetach(DownloadInfo downloadInfo) {
    }

    @Override
    public void onPackageNameMismatch(int downloadId, String packageName) {
    }

    @Override
    public boolean isInstallRejected() {
        return false;
    }

    @Override
    public boolean shouldRejectInstall() {
        return false;
    }

    @Override
    public void handleAppInstalled(String packageName) {
        AdDownloadEventHandler.getInstance().onPackageAdded(packageName);
    }

    @Override
    public void onNotificationEvent(int downloadId, int event) {
    }
}

/*
 * Implements the DownloadApi configuration surface. Most setters store a host-supplied
 * collaborator in DownloadGlobals or pass the download directory to DownloadLauncher, and each
 * returns this so calls can be chained. download fills the empty slots of a DownloadConfigBuilder
 * before calling init: the shared network client, an anonymous ChunkListener that decides on
 * rejecting and accepting finished downloads, and a DefaultInterceptor. The ChunkListener reads
 * per-download settings under names decoded from its own table, and consults the global
 * PermissionListener and AdInfoManager's stat records. DownloadSdk keeps one instance and exposes
 * it through getDownloadHandler.
 */
package com.ss.android.downloadlib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.api.DownloadApi;
import com.ss.android.download.client.config.AdEventHandler;
import com.ss.android.download.client.config.EventListener;
import com.ss.android.downloadsdk.api.config.UiFactory;
import com.ss.android.download.client.config.NetworkRequester;
import com.ss.android.download.client.config.PermissionListener;
import com.ss.android.download.client.config.SettingsProvider;
import com.ss.android.downloadsdk.api.config.PermissionChecker;
import com.ss.android.download.client.options.Downloader;
import com.ss.android.downloadlib.core.DefaultNetworkClient;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.DownloadUtils;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.handler.DownloadActionHandler;
import com.ss.android.downloadlib.impl.DefaultInterceptor;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.callback.StatusListener;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

final class DownloadConfigurator implements DownloadApi {

    @Override
    public final DownloadApi setDownloadDir(String dir) {
        // Replaces the value that DownloadSdk's constructor passed to the same launcher setter.
        DownloadLauncher.getInstance().setDownloadDir(dir);
        return this;
    }

    /**
     * Fills only the null slots (network client, chunk listener, interceptor) and keeps
     * caller-supplied ones. Defaults must be set before init so the started request carries
     * them.
     */
    @Override
    public final DownloadApi download(DownloadConfigBuilder request) {
        if (request.getHttpClient() == null) {
            request.setHttpClient(DefaultNetworkClient.getInstance());
        }
        // A fresh anonymous ChunkListener is built for each request that lacks one; it carries no
        // per-request state beyond the DownloadInfo passed into each call.
        if (request.getExtraInfo() == null) {
            request.setExtraInfo(new ChunkListener() {
                // Holds two setting keys used by reject: slice 0–24 with key 637 and slice 24–45
                // with key 5960.
                private static short[] encoded = {540, 537, 546, 531, 530, 521, 532, 539, 532, 542, 540, 521, 532, 530,
                        531, 546, 535, 520, 528, 525, 546, 520, 527, 529, 5932, 5921, 5947, 5929, 5930, 5924, 5933, 5911,
                        5932, 5933, 5924, 5933, 5948, 5933, 5911, 5932, 5921, 5929, 5924, 5927, 5935};

                @Override
                public final boolean reject(DownloadInfo downloadInfo) {
                    // Stays false unless a PermissionListener is registered and a non-empty
                    // permissions string is found for this download.
                    boolean allowed = false;
                    final PermissionListener permissionListener = DownloadGlobals.getPermissionListener();
                    if (permissionListener != null) {
                        StatRecord statRecord = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                        String permissionsInfo;
                        // A valid stat record means the string comes from this download's
                        // settings, defaulting to null; otherwise DownloadUtils.getExtraValue
                        // supplies it. A null or empty result skips the listener entirely.
                        if (statRecord != null && statRecord.getValid()) {
                            permissionsInfo = DownloadSettings.getInstance(downloadInfo.getDownloadId()).getString(decode(0, 24, 637), null);
                        } else {
                            permissionsInfo = DownloadUtils.getExtraValue(downloadInfo);
                        }
                        if (!TextUtils.isEmpty(permissionsInfo)) {
                            DownloadGlobals.getContext();
                            allowed = permissionListener.isAllowed();
                        }
                    }
                    // The integer setting defaults to 0. For example, a stored 1 rejects even with
                    // no listener, while 0 rejects only if the listener allowed it.
                    return DownloadSettings.getInstance(downloadInfo.getDownloadId()).getInt(decode(24, 45, 5960), 0) == 1 || allowed;
                }

                @Override
                public final boolean accept(DownloadInfo downloadInfo) {
                    // A null info is declined at once, with no handler call and no notification
                    // change.
                    if (downloadInfo == null) {
                        return false;
                    }
                    StatRecord statRecord = AdInfoManager.getInstance().getStatRecord(downloadInfo);
                    // A download with a stat record is routed to DownloadActionHandler; one
                    // without is treated as a plain app and launched by its package name.
                    if (statRecord != null) {
                        DownloadActionHandler.handleDownloadStatus(statRecord);
                    } else {
                        String packageName = downloadInfo.getPackageName();
                        AppLauncher.launchApp(DownloadGlobals.getContext(), packageName);
                    }
                    // The notification is cancelled on both branches, and true is returned once
                    // the null check has passed.
                    DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getDownloadId());
                    return true;
                }

                @Override
                public final boolean verify(DownloadInfo downloadInfo) {
                    // Always returns false, whatever the info.
                    return false;
                }

                // XORs the slice [start, end) of the encoded table with the key.
                private static String decode(int start, int end, int key) {
                    char[] buffer = new char[end - start];
                    for (int index = 0; index < end - start; ++index) {
                        buffer[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(buffer);
                }
            });
        }

        if (request.getConfigHolder() == null) {
            request.setConfig(new DefaultInterceptor());
        }
        // Returns this whatever init does, so callers get no result about the download itself.
        request.init();
        return this;
    }

    @Override
    public final DownloadApi setEventListener(@NonNull EventListener appEventListener) {
        // Replaces any listener set before; DownloadGlobals holds a single one for the whole
        // process.
        DownloadGlobals.setEventListener(appEventListener);
        // Alongside storing the listener, hands DownloadLauncher a StatusListener that overrides
        // nothing, unless one (the SDK's AppStatusListener) is installed already.
        if (DownloadLauncher.getInstance().getStatusListener() == null) {
            DownloadLauncher.getInstance().setStatusListener(new StatusListener() {
            });
        }
        return this;
    }

    @Override
    public final DownloadApi setAdEventHandler(@NonNull AdEventHandler adEventHandler) {
        DownloadGlobals.setAdEventHandler(adEventHandler);
        return this;
    }

    @Override
    public final DownloadApi setNetworkRequester(@NonNull NetworkRequester networkRequester) {
        DownloadGlobals.setNetworkRequester(networkRequester);
        return this;
    }

    @Override
    public final DownloadApi setDownloader(@NonNull Downloader downloader) {
        DownloadGlobals.setDownloader(downloader);
        return this;
    }

    @Override
    public final DownloadApi setDownloadController(@NonNull PermissionChecker taskController) {
        // Despite the method and parameter names, the value stored here is a PermissionChecker.
        DownloadGlobals.setDownloadController(taskController);
        return this;
    }

    @Override
    public final DownloadApi setSettingsProvider(@NonNull SettingsProvider settingsProvider) {
        DownloadGlobals.setSettingsProvider(settingsProvider);
        return this;
    }

    @Override
    public final DownloadApi setEventHelper(@NonNull UiFactory eventHelper) {
        DownloadGlobals.setEventHelper(eventHelper);
        return this;
    }

}

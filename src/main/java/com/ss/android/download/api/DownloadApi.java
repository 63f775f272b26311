/*
 * Lets the host configure the download library through chained calls, each returning a
 * DownloadApi. download starts a download from a DownloadConfigBuilder. The parameter types don't
 * all match the setter names: setDownloadController takes a PermissionChecker and setEventHelper
 * takes a UiFactory.
 */
package com.ss.android.download.api;

import com.ss.android.download.client.config.AdEventHandler;
import com.ss.android.download.client.config.EventListener;
import com.ss.android.download.client.config.NetworkRequester;
import com.ss.android.download.client.config.SettingsProvider;
import com.ss.android.download.client.options.Downloader;
import com.ss.android.downloadsdk.api.config.PermissionChecker;
import com.ss.android.downloadsdk.api.config.UiFactory;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;

/**
 * What the host plugs into the download library, and its direct download call.
 */
public interface DownloadApi {

    DownloadApi setDownloadDir(String dir);

    /**
     * Returns a DownloadApi like the setters, so the download can sit in the same chain.
     */
    DownloadApi download(DownloadConfigBuilder request);

    DownloadApi setEventListener(EventListener eventListener);

    DownloadApi setAdEventHandler(AdEventHandler adEventHandler);

    DownloadApi setNetworkRequester(NetworkRequester networkRequester);

    DownloadApi setDownloader(Downloader downloader);

    DownloadApi setDownloadController(PermissionChecker controller);

    DownloadApi setSettingsProvider(SettingsProvider settingsProvider);

    DownloadApi setEventHelper(UiFactory uiFactory);
}

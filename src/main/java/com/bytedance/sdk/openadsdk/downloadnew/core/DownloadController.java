package com.bytedance.sdk.openadsdk.downloadnew.core;

/**
 * Starts the download of a download ad's app.
 */
public interface DownloadController {
    void startDownload(String url, String packageName);
}

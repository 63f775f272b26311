package com.ss.android.socialbase.downloader.aidl;

import org.json.JSONObject;

/**
 * The host's download config as JSON.
 */
public interface DownloadConfig {

    JSONObject getConfig();
}

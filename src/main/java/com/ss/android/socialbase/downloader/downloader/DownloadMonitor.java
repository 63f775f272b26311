package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import org.json.JSONObject;

/**
 * Receives the monitor events of tasks.
 */
public interface DownloadMonitor {

    void onEvent(DownloadInfo info, String event, JSONObject data);
}

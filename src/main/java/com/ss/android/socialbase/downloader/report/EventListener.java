package com.ss.android.socialbase.downloader.report;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * Receives the engine's report events of a task, with their JSON data.
 */
public interface EventListener {

    void onDownloadEvent(DownloadInfo info, String event, JSONObject data);
}

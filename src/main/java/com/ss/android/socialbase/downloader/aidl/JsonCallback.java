package com.ss.android.socialbase.downloader.aidl;

import org.json.JSONObject;

/**
 * Monitor of a task: gives extra JSON and receives the monitor events.
 */
public interface JsonCallback {

    String getJson();

    void onJson(JSONObject json);
}

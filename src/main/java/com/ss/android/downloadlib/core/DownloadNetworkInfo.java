package com.ss.android.downloadlib.core;

import org.json.JSONObject;

/**
 * The network parameters of an ad's download, from the model's extra params.
 */
public final class DownloadNetworkInfo {

    private DownloadNetworkInfo() {
    }

    /** A copy of the params, so the task's extra JSON does not share the model's object. */
    public static JSONObject build(String url, JSONObject params) {
        if (params == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(params.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The network options a task carries to the downloader. */
    public static final class Options {
        public final JSONObject params;

        public Options(JSONObject params) {
            this.params = params;
        }
    }
}

/*
 * Performs one upload of a JSON batch on whatever thread runs it. The server url is read from a
 * system property at run time. The body is POSTed as UTF-8 and the result goes to the callback: if
 * a callback is set, exactly one of onSuccess or onFail is called, on the same thread, after the
 * connection has been closed.
 */
package com.ixtavio.cmn.biz.requeststatistic;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs one batch to the statistics server; a 200 answer is a success, anything else (no server
 * set, an error code, a network failure) a failure.
 */
public final class StatisticUploadTask implements Runnable {
    private final Context context;
    private final String json;
    private final StatisticUploader.UploadCallback callback;

    public StatisticUploadTask(Context context, String json, StatisticUploader.UploadCallback callback) {
        this.context = context;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = false;
        // Read on every run, so a changed property applies to the next upload; when it is missing
        // or empty, no connection is made and onFail is reported.
        String url = System.getProperty(StatisticUploader.PROPERTY);
        if (url != null && !url.isEmpty()) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Each phase has its own 10-second limit, so a stalled server turns into an
                // exception and a failure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.close();
                // Only exactly 200 counts as success; for example, 201 or 204 are reported as
                // failures.
                success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                LoganLogger.warn("StatisticUploader", "", e);
            } finally {
                if (connection != null) {
                    // Runs after both success and exception, so the connection is released before
                    // the callback is called.
                    connection.disconnect();
                }
            }
        }
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }
    }
}

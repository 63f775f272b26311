/*
 * Posts one JSON body to a URL over HttpURLConnection and returns true only for a 2xx status.
 * Every failure returns false instead of throwing, including a missing URL and an I/O error.
 */
package com.bytedance.sdk.openadsdk.cache;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One upload of a batch: a JSON body posted to the log server.
 */
public class UploadRequest {
    private final String url;
    private final JSONObject body;

    public UploadRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Posts the body and tells whether the server took it (a 2xx answer).
     */
    public boolean execute() {
        // A null or empty URL fails at once without opening a connection; this is what happens to
        // a request built before the settings have loaded.
        if (url == null || url.isEmpty()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read can each wait up to 10 seconds, on the caller's thread.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Statuses below 400 are read from the input stream and the rest from the error
            // stream, which may be null.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                // The response is read to the end and discarded, so the exchange completes before
                // disconnect.
                while (in != null && in.read() != -1) {
                    // drain
                }
            }
            // A 3xx status is read but still returns false.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

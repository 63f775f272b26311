/*
 * Sends a HEAD request for a URL off the caller's thread and reports the response headers to a
 * callback. The callback runs on the network executor. It gets a map of each header's first value
 * on a 2xx answer, and null on any other status or any exception.
 */
package com.ss.android.socialbase.downloader.network.connection;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.network.HeaderCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks a URL for its headers with a HEAD request on the engine's network executor.
 */
public final class HeaderFetcher {

    private HeaderFetcher() {
    }

    public static void fetch(final String url, final HeaderCallback callback) {
        DownloadCenter.executeOnNetwork(() -> {
            Map<String, String> headers = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                // The connect and read steps each give up after 10 seconds, which ends in a null
                // result.
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                // Integer division keeps only the status class: 204 / 100 is 2 and gives headers,
                // while 304 / 100 is 3 and leaves null.
                if (connection.getResponseCode() / 100 == 2) {
                    headers = new HashMap<>();
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        // The status line comes back under a null key and is skipped. A repeated
                        // header keeps only its first value.
                        if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                            headers.put(entry.getKey(), entry.getValue().get(0));
                        }
                    }
                }
            } catch (Exception e) {
                headers = null;
            } finally {
                // Runs in finally, so the connection is released on success and failure alike
                // before the callback is called.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            callback.onHeaders(headers);
        });
    }
}

package com.ss.android.socialbase.downloader.network;

import java.util.Map;

/**
 * Receives the response headers of a HEAD request, or null when the request failed.
 */
public interface HeaderCallback {

    void onHeaders(Map<String, String> headers);
}

package com.ss.android.socialbase.downloader.network;

/**
 * Answer of a HEAD request: status and headers.
 */
public interface DownloadResult extends HttpHeaderSource {
}

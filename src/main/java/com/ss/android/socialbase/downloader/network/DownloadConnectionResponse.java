package com.ss.android.socialbase.downloader.network;

/**
 * A DownloadConnection made from a network library's response.
 */
public interface DownloadConnectionResponse extends DownloadConnection {
}

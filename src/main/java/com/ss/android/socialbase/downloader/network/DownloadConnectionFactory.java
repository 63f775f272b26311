package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.NameValuePair;

import java.io.IOException;
import java.util.List;

/**
 * Opens a GET download request with the given headers; the int is the caller's max bytes hint.
 */
public interface DownloadConnectionFactory {

    DownloadConnection createConnection(int maxBytes, String url, List<NameValuePair> headers) throws IOException;
}

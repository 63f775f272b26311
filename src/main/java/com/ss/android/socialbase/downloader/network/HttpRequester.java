package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.NameValuePair;

import java.io.IOException;
import java.util.List;

/**
 * Sends a HEAD request for a download url.
 */
public interface HttpRequester {

    DownloadResult doHeadRequest(String url, List<NameValuePair> headers) throws IOException;
}

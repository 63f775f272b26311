package com.ss.android.socialbase.downloader.network;

import java.io.IOException;

/**
 * An answered request: its status code and response headers; cancel drops it.
 */
public interface HttpHeaderSource {

    String getHeader(String name);

    int getStatusCode() throws IOException;

    void cancel();
}

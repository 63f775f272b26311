package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * An open download request: status, headers and the body stream.
 */
public interface DownloadConnection extends HttpHeaderSource {

    InputStream getInputStream() throws IOException;

    void close();
}

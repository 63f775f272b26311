package com.ss.android.socialbase.downloader.exception;

/**
 * Download error caused by an HTTP status the server answered with.
 */
public class DownloadHttpException extends DownloadException {

    private final int httpStatusCode;

    public DownloadHttpException(int errorCode, int httpStatusCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}

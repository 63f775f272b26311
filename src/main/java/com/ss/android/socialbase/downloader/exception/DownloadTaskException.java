package com.ss.android.socialbase.downloader.exception;

/**
 * Download error found by the task itself (sizes that do not add up, a bad state).
 */
public class DownloadTaskException extends DownloadException {

    public DownloadTaskException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}

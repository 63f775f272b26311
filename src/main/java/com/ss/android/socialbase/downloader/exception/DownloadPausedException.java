package com.ss.android.socialbase.downloader.exception;

/**
 * Raised when a task stops because it was paused; reported as suspended, not failed.
 */
public class DownloadPausedException extends DownloadException {

    public DownloadPausedException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}

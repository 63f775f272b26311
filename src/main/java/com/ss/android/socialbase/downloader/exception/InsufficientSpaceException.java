package com.ss.android.socialbase.downloader.exception;

/**
 * Not enough free space for the file: carries the free and the required byte counts.
 */
public class InsufficientSpaceException extends DownloadException {

    private final long availableBytes;
    private final long requiredBytes;

    public InsufficientSpaceException(long availableBytes, long requiredBytes) {
        super(1006, "space not enough, available=" + availableBytes + ", required=" + requiredBytes);
        this.availableBytes = availableBytes;
        this.requiredBytes = requiredBytes;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public long getRequiredBytes() {
        return requiredBytes;
    }
}

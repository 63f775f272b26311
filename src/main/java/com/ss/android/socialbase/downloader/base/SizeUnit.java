package com.ss.android.socialbase.downloader.base;

/**
 * The DiskPolicy values a running task moves between.
 */
public final class SizeUnit {
    public static final DiskPolicy ACTIVE = DiskPolicy.DONE;
    public static final DiskPolicy FINISHED = DiskPolicy.FINISHED;

    private SizeUnit() {
    }
}

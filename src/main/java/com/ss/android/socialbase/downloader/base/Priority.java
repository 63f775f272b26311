package com.ss.android.socialbase.downloader.base;

/**
 * Queue priority of a task; crosses a Parcel as value - 1.
 */
public final class Priority {
    public static final int NORMAL = 1;
    public static final int HIGH = 2;
    public static final int HIGHEST = 3;

    private Priority() {
    }
}

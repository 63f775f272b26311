package com.ss.android.socialbase.downloader.base;

/**
 * The ChunkMode values a running task moves between.
 */
public final class ChunkStatus {
    public static final int ACTIVE = ChunkMode.RUNNING;
    public static final int FINISHED = ChunkMode.DONE;

    private ChunkStatus() {
    }
}

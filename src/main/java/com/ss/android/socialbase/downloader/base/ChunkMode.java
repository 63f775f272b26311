package com.ss.android.socialbase.downloader.base;

/**
 * Chunk-retry state of a task; stored as value - 1.
 */
public final class ChunkMode {
    public static final int NONE = 1;
    public static final int WAITING = 2;
    public static final int RUNNING = 3;
    public static final int DONE = 4;

    private ChunkMode() {
    }
}

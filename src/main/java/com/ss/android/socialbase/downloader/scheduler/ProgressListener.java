package com.ss.android.socialbase.downloader.scheduler;

/**
 * Told of a chunk's progress: bytes written so far and the chunk's length.
 */
public interface ProgressListener {

    void onProgress(long currentBytes, long totalBytes);
}

package com.ss.android.socialbase.downloader.downloader;

/**
 * Gives the number of chunks to split a download of the given size into.
 */
public interface ChunkCountPolicy {

    int provide(long totalBytes);
}

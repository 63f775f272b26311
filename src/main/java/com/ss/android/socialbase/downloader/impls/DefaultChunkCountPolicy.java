package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;

/**
 * Default chunk count of a download: one chunk under 2 MB, then one more for each further
 * 8 MB, at most 4; an unknown size gets one chunk.
 */
public final class DefaultChunkCountPolicy implements ChunkCountPolicy {

    private static final long SINGLE_CHUNK_LIMIT = 2L * 1024 * 1024;
    private static final long BYTES_PER_CHUNK = 8L * 1024 * 1024;
    private static final int MAX_CHUNKS = 4;

    @Override
    public int provide(long totalBytes) {
        if (totalBytes < SINGLE_CHUNK_LIMIT) {
            return 1;
        }
        long count = 2 + (totalBytes - SINGLE_CHUNK_LIMIT) / BYTES_PER_CHUNK;
        return (int) Math.min(count, MAX_CHUNKS);
    }
}

/*
 * A DownloadExtra that carries only the batch size, the batch limit and the cache flag. The mode,
 * link mode and status always answer 0, and isReady always answers false.
 */
package com.ss.android.ad.api.request;

import com.ss.android.download.api.model.DownloadExtra;

/**
 * The download extra rebuilt from a stored StatRecord: only its batching is kept.
 */
public class BatchRequest implements DownloadExtra {

    /**
     * Values that are never set stay false and 0.
     */
    private boolean fromCache;
    private int batchSize;
    private int batchLimit;

    @Override public int getMode() { return 0; }
    @Override public int getLinkMode() { return 0; }
    @Override public int getStatus() { return 0; }
    @Override public boolean isReady() { return false; }
    @Override public int getBatchSize() { return batchSize; }
    @Override public int getBatchLimit() { return batchLimit; }
    @Override public boolean isFromCache() { return fromCache; }

    public static final class Builder {
        /**
         * All setters write into this one instance and build returns it every time, so a setter
         * called after build changes a request already handed out.
         */
        private final BatchRequest request = new BatchRequest();

        public Builder setFromCache(boolean fromCache) { request.fromCache = fromCache; return this; }
        public Builder setBatchSize(int size) { request.batchSize = size; return this; }
        public Builder setBatchLimit(int limit) { request.batchLimit = limit; return this; }

        public BatchRequest build() {
            return request;
        }
    }
}

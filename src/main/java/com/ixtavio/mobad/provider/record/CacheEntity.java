package com.ixtavio.mobad.provider.record;

/**
 * A persisted pair of hit and total counts.
 */
public final class CacheEntity {
    public final int hitCount;
    public final int totalCount;

    public CacheEntity(int hitCount, int totalCount) {
        this.hitCount = hitCount;
        this.totalCount = totalCount;
    }
}

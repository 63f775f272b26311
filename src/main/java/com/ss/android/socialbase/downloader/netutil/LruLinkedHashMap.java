/*
 * Map that keeps entries in access order and evicts the least recently accessed one whenever an
 * insertion pushes the size above maxSize.
 */
package com.ss.android.socialbase.downloader.netutil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruLinkedHashMap<K, T> extends LinkedHashMap<K, T> {

    private int maxSize;

    public LruLinkedHashMap() {
        this(4, 4);
    }

    public LruLinkedHashMap(int size, int maxSize) {
        super(size, 0.75F, true);
        this.maxSize = maxSize;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<K, T> eldest) {
        // Returning true makes LinkedHashMap drop the head, which is least recently used because
        // of access ordering.
        return size() > maxSize;
    }
}

/*
 * A SourceCache that stores nothing: put discards its arguments and every get misses with null.
 */
package com.ixtavio.videocache.storage;

import com.ixtavio.videocache.SourceInfo;

public final class EmptyCache implements SourceCache {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }
}

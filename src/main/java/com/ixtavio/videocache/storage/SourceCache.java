package com.ixtavio.videocache.storage;

import com.ixtavio.videocache.SourceInfo;

/**
 * Stores what is known about a source url.
 */
public interface SourceCache {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);
}

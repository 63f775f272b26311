package com.heytap.cache;

import java.util.List;

/**
 * A keyed store of lists.
 */
public interface ListCache<T> {
    boolean has(String key);

    List<T> get(String key);

    void put(String key, List<? extends T> list);

    void remove(String key);
}

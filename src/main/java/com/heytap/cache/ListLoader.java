package com.heytap.cache;

import java.util.List;

/**
 * A loader that serves a cached list under its key before fetching.
 */
public interface ListLoader<T> {
    ListLoader<T> withKey(String key);

    List<T> load();

    void loadAsync();
}

package com.heytap.cache;

import kotlin.jvm.functions.Function0;

import java.util.List;

/**
 * A loader whose results are kept under a key; a condition that holds forces a reload.
 */
public interface ListStore<T> {
    ListStore<T> withKey(String key);

    ListStore<T> withCondition(Function0<Boolean> condition);

    List<T> load();

    void loadInBackground();
}

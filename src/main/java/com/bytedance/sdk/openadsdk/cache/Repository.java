/*
 * The storage contract that Cache and BatchUploader use: insert and delete rows, load the oldest
 * rows by an order clause, and keep the counter that decides when Cache flushes.
 */
package com.bytedance.sdk.openadsdk.cache;

import java.util.List;

/**
 * A table of queued items. The stores name the same operations two ways; each pair of defaults
 * hands on to the form a store implements.
 */
public interface Repository<T> {
    void insert(T item);

    void delete(List<T> items);

    void setFlag(boolean flag);

    /**
     * A store must override at least one method of each pair, since each default only calls its
     * partner. BatchUploader calls load with its limit and "_id ASC".
     */
    default List<T> load(int limit, String order) {
        return query(limit, order);
    }

    default List<T> query(int limit, String order) {
        return load(limit, order);
    }

    default List<T> loadAll() {
        return queryAll();
    }

    default List<T> queryAll() {
        return loadAll();
    }

    /**
     * Cache.save reads this right after an insert and writes the result back through setCount.
     */
    default int getCount() {
        return getCounter();
    }

    default int getCounter() {
        return getCount();
    }

    default void setCount(int count) {
        setCounter(count);
    }

    default void setCounter(int count) {
        setCount(count);
    }

    default boolean isFlagSet() {
        return getFlag();
    }

    default boolean getFlag() {
        return isFlagSet();
    }

    default void deleteAndClear(List<T> items, int maxCount, long maxAge) {
        deleteAndTrim(items, maxCount, maxAge);
    }

    default void deleteAndTrim(List<T> items, int maxCount, long maxAge) {
        deleteAndClear(items, maxCount, maxAge);
    }

    default void clearOld(int maxCount, long maxAge) {
        clearExpired(maxCount, maxAge);
    }

    default void clearExpired(int maxCount, long maxAge) {
        clearOld(maxCount, maxAge);
    }
}

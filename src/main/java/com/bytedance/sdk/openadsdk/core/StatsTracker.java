/*
 * Keeps one counter map per id, counting how many times each name was tracked.
 */
package com.bytedance.sdk.openadsdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of tracked actions, by app id.
 */
public final class StatsTracker {
    private static final Map<String, StatsTracker> trackers = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    public static StatsTracker forId(String id) {
        // computeIfAbsent gives every caller the same tracker for an id. A null id throws, since
        // ConcurrentHashMap allows no null keys.
        return trackers.computeIfAbsent(id, k -> new StatsTracker());
    }

    public void track(String name) {
        // Atomic, so concurrent calls for one name are all counted. A name's counter starts at 0,
        // and its first track makes it 1.
        counts.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
    }
}

/*
 * Per-key time gate on the monotonic clock. markTime records when a key last fired, and
 * setInterval sets the minimum gap for that key in milliseconds. isIntervalElapsed reports whether
 * that gap has passed since the recorded time.
 */
package com.ixtavio.mobad.model.util;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThrottleGate {
    private Map<String, Long> timestamps = new ConcurrentHashMap<>();
    private Map<String, Integer> intervals = new ConcurrentHashMap<>();

    public final void markTime(String key) {
        this.timestamps.put(key, Long.valueOf(SystemClock.elapsedRealtime()));
    }

    /**
     * A key never marked counts from time 0, and a key without an interval uses 0, so both return
     * true. For example, a key marked at 10000 with an interval of 3000 returns true from 13000
     * on.
     */
    public final boolean isIntervalElapsed(String key) {
        long current = SystemClock.elapsedRealtime();
        Long timestamp = this.timestamps.get(key);
        long timestampMs = timestamp != null ? timestamp.longValue() : 0;
        Integer interval = this.intervals.get(key);
        return current >= ((long) (interval != null ? interval.intValue() : 0)) + timestampMs;
    }

    public final void setInterval(String key, int value) {
        this.intervals.put(key, Integer.valueOf(value));
    }
}

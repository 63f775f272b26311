package com.bytedance.tea.crash.runtime;

/**
 * Stage flags of the looper monitor's start, one bit each.
 */
public final class TimerTracker {
    private static volatile long stages;

    public static synchronized void mark(long stage) {
        stages |= stage;
    }
}

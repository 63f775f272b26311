package com.bytedance.tea.crash.database.model;

/**
 * One row of the event table: a report key and the time it was handled.
 */
public final class CrashRecord {
    public String key;
    public long time;

    public CrashRecord(String key, long time) {
        this.key = key;
        this.time = time;
    }
}

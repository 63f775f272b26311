package com.tencent.bugly.database;

/**
 * One row of the store: a typed record (label, detail) or a keyed blob.
 */
public final class CrashRecord {
    public long id;
    public int type;
    public String label;
    public String detail;
    public String key;
    public long timestamp;
    public byte[] data;
}

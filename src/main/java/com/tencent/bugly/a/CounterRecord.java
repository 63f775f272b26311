package com.tencent.bugly.a;

import java.io.Serializable;

/**
 * One per-id counter entry of CounterStore: id, process, time, value, kind, app version and process start.
 * Sorted by time.
 */
public final class CounterRecord implements Comparable<CounterRecord>, Serializable {
    public int a;
    public String b;
    public long c;
    public int d;
    public String e;
    public String f;
    public long g;

    @Override
    public int compareTo(CounterRecord other) {
        return Long.compare(this.c, other.c);
    }
}

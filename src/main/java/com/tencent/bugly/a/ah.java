package com.tencent.bugly.a;

import java.io.Serializable;

/**
 * One per-id counter entry of ai: id, process, time, value, kind, app version and process start.
 * Sorted by time.
 */
public final class ah implements Comparable<ah>, Serializable {
    public int a;
    public String b;
    public long c;
    public int d;
    public String e;
    public String f;
    public long g;

    @Override
    public int compareTo(ah other) {
        return Long.compare(this.c, other.c);
    }
}

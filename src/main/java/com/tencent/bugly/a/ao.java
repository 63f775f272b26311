package com.tencent.bugly.a;

/**
 * Told once when an upload task ends.
 */
public interface ao {
    void a(boolean success);
}

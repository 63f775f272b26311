package com.tencent.bugly.a;

/**
 * Told by the watchdog about a blocked thread. True means the listener handled it.
 */
public interface BlockListener {
    boolean onThreadBlocked(Thread thread);
}

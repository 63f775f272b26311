/*
 * Tracks whether a Handler's thread is keeping up. scheduleCheck records a start time and posts
 * this runnable to the front of the handler's queue. When that thread runs it, run marks the check
 * complete and restores the default timeout. Until then, isBlocked and getState compare the
 * elapsed uptime with the current timeout. The state fields are volatile because the handler
 * thread writes them while callers on other threads read them.
 */
package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;

import android.os.Handler;
import android.os.SystemClock;

public final class HandlerChecker implements Runnable {

    private final String name;
    private final Handler handler;
    private final long defaultTimeout;
    /**
     * Current limit in ms. setTimeout can change it while a check is pending; run and resetTimeout
     * set it back to defaultTimeout.
     */
    private volatile long timeout;
    /**
     * Starts true so that the first scheduleCheck posts right away.
     */
    private volatile boolean completed;
    /**
     * Taken from uptimeMillis, which does not advance in deep sleep, so time the device spends
     * asleep is not counted as blocked time.
     */
    private volatile long startTime;
    private static short[] $ = new short[]{
            8308, 8292, 8303, 8290, 8291, 8306, 8299, 8290, 8260, 8303, 8290, 8292, 8300, 8261, 8299, 8296, 8292, 8300,
            8231, 8289, 8294, 8302, 8299, 8231, 8294, 8308, 8231, 8226, 8308, 8231, 8307, 8303, 8309, 8290, 8294, 8291,
            8231, 8302, 8308, 8231, 8293, 8299, 8296, 8292, 8300, 8290, 8291, 8233, 6079, 6121, 6074, 6126, 6130, 6120,
            6143, 6139, 6142, 6074, 6125, 6139, 6131, 6126, 6094, 6131, 6135, 6143, 6048, 6079, 6142};

    HandlerChecker(Handler handler, String name, long timeout) {
        this.handler = handler;
        this.name = name;
        this.timeout = timeout;
        this.defaultTimeout = timeout;
        this.completed = true;
    }

    public final void scheduleCheck() {
        // While the previous post has not run, this only logs a warning and does not post again,
        // so at most one check is pending per handler.
        if (!this.completed) {
            Logger.warn($(0, 48, 8199), this.name);
        } else {
            this.completed = false;
            this.startTime = SystemClock.uptimeMillis();
            // Posting ahead of queued messages means the delay measured is the time the thread
            // spends on its current message, not the time the queue takes to drain.
            this.handler.postAtFrontOfQueue(this);
        }
    }

    public final boolean isBlocked() {
        Logger.debug($(48, 69, 6042), new Object[]{this.name, this.timeout});
        // Strictly greater: with startTime 1000 and timeout 5000, a pending check reads false at
        // 6000 and true at 6001.
        return !this.completed && SystemClock.uptimeMillis() > this.startTime + this.timeout;
    }

    // 0: idle, 1: still within the timeout, 3: past the timeout.
    public final int getState() {
        if (this.completed) {
            return 0;
        } else {
            // Here the comparison is <, so at exactly startTime + timeout (6000 in the example
            // above) the state is 3 while isBlocked still returns false.
            return SystemClock.uptimeMillis() - this.startTime < this.timeout ? 1 : 3;
        }
    }

    public final Thread getThread() {
        return this.handler.getLooper().getThread();
    }

    public final String getName() {
        return this.name;
    }

    public final void resetTimeout() {
        this.timeout = this.defaultTimeout;
    }

    @Override
    public final void run() {
        // Runs on the handler's thread; finishing the check also ends any timeout raised by
        // setTimeout.
        this.completed = true;
        this.timeout = this.defaultTimeout;
    }

    // Sets the timeout for the next check; the watchdog pushes it to the maximum once it reports.
    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    // XOR-decodes the characters [start, end) of the table with the given key.
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) ($[start + index] ^ key);
        }

        return new String(chars);
    }
}

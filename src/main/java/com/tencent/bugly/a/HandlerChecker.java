package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;

import android.os.Handler;
import android.os.SystemClock;

public final class HandlerChecker implements Runnable {

    private final String b;
    private final Handler a;
    private final long d;
    private volatile long c;
    private volatile boolean e;
    private volatile long f;
    private static short[] $ = new short[]{
            8308, 8292, 8303, 8290, 8291, 8306, 8299, 8290, 8260, 8303, 8290, 8292, 8300, 8261, 8299, 8296, 8292, 8300,
            8231, 8289, 8294, 8302, 8299, 8231, 8294, 8308, 8231, 8226, 8308, 8231, 8307, 8303, 8309, 8290, 8294, 8291,
            8231, 8302, 8308, 8231, 8293, 8299, 8296, 8292, 8300, 8290, 8291, 8233, 6079, 6121, 6074, 6126, 6130, 6120,
            6143, 6139, 6142, 6074, 6125, 6139, 6131, 6126, 6094, 6131, 6135, 6143, 6048, 6079, 6142};

    HandlerChecker(Handler handler, String name, long timeout) {
        this.a = handler;
        this.b = name;
        this.c = timeout;
        this.d = timeout;
        this.e = true;
    }

    public final void scheduleCheck() {
        if (!this.e) {
            Logger.warn($(0, 48, 8199), this.b);
        } else {
            this.e = false;
            this.f = SystemClock.uptimeMillis();
            this.a.postAtFrontOfQueue(this);
        }
    }

    public final boolean isBlocked() {
        Logger.debug($(48, 69, 6042), new Object[]{this.b, this.c});
        return !this.e && SystemClock.uptimeMillis() > this.f + this.c;
    }

    // 0: idle, 1: still within the timeout, 3: past the timeout.
    public final int getState() {
        if (this.e) {
            return 0;
        } else {
            return SystemClock.uptimeMillis() - this.f < this.c ? 1 : 3;
        }
    }

    public final Thread getThread() {
        return this.a.getLooper().getThread();
    }

    public final String getName() {
        return this.b;
    }

    public final void resetTimeout() {
        this.c = this.d;
    }

    @Override
    public final void run() {
        this.e = true;
        this.c = this.d;
    }

    // Sets the timeout for the next check; the watchdog pushes it to the maximum once it reports.
    public final void setTimeout(long timeout) {
        this.c = timeout;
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

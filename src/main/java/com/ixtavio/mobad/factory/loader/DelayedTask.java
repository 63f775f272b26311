/*
 * Runs a wrapped task once a deadline on the elapsed-realtime clock has passed, scheduling itself
 * through ServiceExecutor. Each postDelayed moves the deadline, so an earlier scheduled run that
 * fires too soon just returns. cancel resets the deadline to Long.MAX_VALUE so no pending run
 * fires the task.
 */
package com.ixtavio.mobad.factory.loader;

import android.os.SystemClock;

import com.ixtavio.mobad.service.ServiceExecutor;

public final class DelayedTask implements Runnable {
    private Runnable task;
    private volatile long deadline = Long.MAX_VALUE;

    @Override
    public void run() {
        long now = SystemClock.elapsedRealtime();
        if (now < deadline) {

            return;
        }
        // The deadline is reset before the task runs, so a second run already queued for the same
        // post finds now below Long.MAX_VALUE and does nothing.
        deadline = Long.MAX_VALUE;
        Runnable task = this.task;
        if (null != task) {
            task.run();
        }
    }

    public DelayedTask(Runnable runnable) {
        this.task = runnable;
    }

    public void postDelayed(long delayMillis) {
        // Negative delays are clamped to zero so the deadline is never set in the past.
        delayMillis = Math.max(0L, delayMillis);
        deadline = SystemClock.elapsedRealtime() + delayMillis;

        ServiceExecutor.postDelayed(this, delayMillis);
    }

    public void cancel() {
        deadline = Long.MAX_VALUE;
    }
}

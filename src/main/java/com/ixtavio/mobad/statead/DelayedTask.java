package com.ixtavio.mobad.statead;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Helper for delayed task.
 * <pre>{@code
 * DelayedTask t = new DelayedTask(handler, myTask);
 * t.schedule(500);
 * ...
 * t.disarm();
 * }</pre>
 *
 */
public final class DelayedTask implements Runnable {

    /**
     * The handler that runs this task. Each schedule() posts to it, and cancel() removes posts
     * from it.
     */
    private Handler handler;
    private Runnable task;
    private volatile long expireTime = Long.MAX_VALUE;


    /**
     * Constructor of DelayedTask.
     */
    public DelayedTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    /**
     * Schedule task after specific time.
     * @param delayMillis delay in milliseconds, negative values count as zero
     */
    public final void schedule(long delayMillis) {

        if (delayMillis < 0) {
            delayMillis = 0;
        }

        // Only the latest expiry counts. A post that fires before this time returns without
        // running the task.
        this.expireTime = SystemClock.elapsedRealtime() + delayMillis;

        handler.removeCallbacks(this);
        handler.postDelayed(this, delayMillis);

    }

    /**
     * Cancel task if it is pending in handler queue,
     * if double cancel or try to call after executed, then do nothing.
     *
     */
    public final void cancel() {
        handler.removeCallbacks(this);
    }

    /**
     * Disarm the delayed runnable, make sure we won't be run.
     *
     */
    public final void disarm() {
        // Volatile write, so run() sees it on the handler thread. A post that is still queued will
        // fire but do nothing.
        expireTime = Long.MAX_VALUE;
    }

    /**
     * Try to execute task.
     *
     */
    @Override
    public final void run() {

        // After disarm() the expiry is Long.MAX_VALUE, so this check is always true and the task
        // never runs.
        if (SystemClock.elapsedRealtime() < expireTime) {
            return;
        }

        Runnable task = this.task;

        if (task != null) {
            task.run();
        }
    }

}

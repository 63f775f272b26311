/*
 * Rate-limits a task handed to a Scheduler. start() gives the scheduler a fresh TaskCallback only
 * when the previous unresolved start is old enough and the last success is past its cooldown. Each
 * start replaces pendingCallback, so only the newest callback can change state and late results
 * from earlier runs are ignored. Success clears the start time and records the success time;
 * failure clears only the start time, so the task can be retried at once.
 */
package com.ixtavio.cmn.device;

import android.os.SystemClock;

/**
 * 在最小间隔和成功冷却的约束下调度任务。
 *
 * @see #ThrottledTask(Scheduler, int, int)
 * @see #ThrottledTask(Scheduler)
 */
public final class ThrottledTask {
    public interface Scheduler {
        void schedule(TaskCallback callback);
    }

    public interface TaskCallback {
        /**
         * 任务成功时调用。
         *
         * @see TaskCallback#onFailure()
         */
        void onSuccess();

        /**
         * 任务失败时调用。
         *
         * @see TaskCallback#onSuccess()
         */
        void onFailure();
    }

    private Scheduler scheduler;

    private final int minIntervalMs;
    private final int successCooldownMs;

    /**
     * A value of -1 means unset, and both checks skip values that are not positive.
     * elapsedRealtime is used, so time spent asleep counts toward the intervals.
     */
    private volatile long lastStartTime = -1;
    private volatile long lastSuccessTime = -1;

    private TaskCallback pendingCallback;
    /**
     * Monitor guarding pendingCallback and both timestamps, in start and in the callbacks.
     */
    private Object lock = new Object();

    /**
     * 在间隔与冷却允许时启动一次任务。任务尚未回调结果时，距上次启动不足{@code minIntervalMs}则忽略；
     * 上次成功后不足{@code successCooldownMs}也忽略。只有当前这次任务的回调生效。
     */
    public void start() {
        // This check runs without the lock so most rejected calls skip locking; it is repeated
        // under the lock because another thread may start in between. For example, with
        // minIntervalMs 5000, a start at 10000 and a call at 12000, 5000 > 2000, so the call
        // returns.
        if (lastStartTime > 0 && minIntervalMs > SystemClock.elapsedRealtime() - lastStartTime) {
            return;
        }

        if (lastSuccessTime > 0 && successCooldownMs > SystemClock.elapsedRealtime() - lastSuccessTime) {
            return;
        }

        final TaskCallback callback;
        synchronized (lock) {
            if (lastStartTime > 0 && minIntervalMs > SystemClock.elapsedRealtime() - lastStartTime) {
                return;
            }

            if (lastSuccessTime > 0 && successCooldownMs > SystemClock.elapsedRealtime() - lastSuccessTime) {
                return;
            }

            // Clearing lastSuccessTime means the cooldown only holds until the next accepted
            // start.
            lastStartTime = SystemClock.elapsedRealtime();
            lastSuccessTime = -1;

            pendingCallback = new TaskCallback() {
                @Override
                public void onSuccess() {
                    // A cheap identity check before locking, repeated under the lock because
                    // pendingCallback may be replaced by a concurrent start.
                    if (this == pendingCallback) {
                        synchronized (lock) {
                            if (pendingCallback == this) {
                                lastStartTime = -1;
                                lastSuccessTime = SystemClock.elapsedRealtime();
                                pendingCallback = null;
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (this == pendingCallback) {
                        synchronized (lock) {
                            if (pendingCallback == this) {
                                lastStartTime = -1;
                                pendingCallback = null;
                            }
                        }
                    }
                }
            };
            callback = pendingCallback;
        }

        // The scheduler is called outside the lock, so a slow schedule call does not hold up other
        // starts or callbacks.
        scheduler.schedule(callback);
    }

    /**
     * @param scheduler          实际执行任务的调度器。
     * @param minIntervalMs      任务未回调结果时，两次启动之间的最小间隔。
     * @param successCooldownMs  成功结果后再次启动前的最小间隔。
     */
    public ThrottledTask(Scheduler scheduler, int minIntervalMs, int successCooldownMs) {
        this.scheduler = scheduler;
        this.minIntervalMs = minIntervalMs;
        this.successCooldownMs = successCooldownMs;
    }

    /**
     * @param scheduler 实际执行任务的调度器。
     * @see #ThrottledTask(Scheduler, int, int)
     */
    public ThrottledTask(Scheduler scheduler) {
        // With Integer.MAX_VALUE as the interval, a new start while a run is unresolved is
        // rejected until about 24.8 days have passed. A cooldown of 0 allows a restart right after
        // success.
        this(scheduler, Integer.MAX_VALUE, 0);
    }
}

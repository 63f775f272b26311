package com.ixtavio.mobad.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's tasks on the main thread.
 */
public final class ServiceExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Queues the task on the main thread, where the SDK's views are built and changed.
     */
    public static void execute(Runnable task) {
        MAIN.post(task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void removeTask(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}

package com.bytedance.tea.crash.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the library's start tasks one after another on a background thread.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Runnable task) {
        executor.execute(task);
    }
}

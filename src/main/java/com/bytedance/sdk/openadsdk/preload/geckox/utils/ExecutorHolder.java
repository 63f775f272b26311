/*
 * Shares one single-thread executor, so queued clean-ups run one at a time in submission order.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background thread for file clean-ups.
 */
public class ExecutorHolder {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gecko-clean");
        // A daemon thread does not keep the JVM alive, so queued work may be dropped at exit.
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}

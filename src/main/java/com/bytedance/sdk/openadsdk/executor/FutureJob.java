package com.bytedance.sdk.openadsdk.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A future that a {@link Task} runs on the pool. The two ints are the priority and kind the
 * callers tag their jobs with; the pool runs every job as it comes.
 */
public class FutureJob<V> extends FutureTask<V> {

    public FutureJob(Callable<V> callable, int priority, int kind) {
        super(callable);
    }

    public FutureJob(Runnable runnable, V result, int priority, int kind) {
        super(runnable, result);
    }
}

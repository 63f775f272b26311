/*
 * Lazily creates one process-wide pool and runs each task through a wrapper that sets the worker
 * thread's priority for that task only. The pool keeps no core threads and hands tasks over a
 * SynchronousQueue with no practical thread limit, so a task starts at once on an idle or new
 * daemon thread, and idle threads end after 30 seconds. schedule runs immediately; postDelayed
 * waits on the main looper, then executes at normal priority.
 */
package com.bytedance.sdk.openadsdk.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared thread pool. The int passed with a task is its thread priority
 * (java.lang.Thread scale); delayed tasks wait on the main looper before they are executed.
 */
public class TaskExecutor {
    /**
     * volatile so a thread that skips the lock in getInstance sees a fully built executor.
     */
    private static volatile TaskExecutor instance;

    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        // Numbers threads in creation order, giving names tt_pool_1, tt_pool_2 and so on.
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "tt_pool_" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void execute(Runnable task) {
        execute(task, Thread.NORM_PRIORITY);
    }

    public void execute(Runnable task, int priority) {
        executor.execute(withPriority(task, priority));
    }

    public Future<?> submit(Runnable task) {
        return submit(task, Thread.NORM_PRIORITY);
    }

    public Future<?> submit(Runnable task, int priority) {
        return executor.submit(withPriority(task, priority));
    }

    public void schedule(Runnable task, int priority) {
        execute(task, priority);
    }

    /**
     * Only the waiting happens on the main thread; the task itself runs on the pool at
     * NORM_PRIORITY.
     */
    public void postDelayed(final Runnable task, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMs);
    }

    private static Runnable withPriority(final Runnable task, final int priority) {
        return new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int old = thread.getPriority();
                // Clamped to 1..10, e.g. 15 becomes 10 and 0 becomes 1, because setPriority throws
                // outside that range.
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                try {
                    task.run();
                } finally {
                    // Restored even if the task throws, so a reused pool thread does not carry one
                    // task's priority into the next.
                    thread.setPriority(old);
                }
            }
        };
    }
}

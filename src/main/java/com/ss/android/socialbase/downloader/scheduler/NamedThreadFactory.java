/*
 * Builds threads for an executor, each named from a fixed prefix plus a counter shared by all
 * calls on the same factory. Threads are daemon or not as set at construction; the one-argument
 * constructor makes them non-daemon.
 */
package com.ss.android.socialbase.downloader.scheduler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory giving its threads a common name prefix and a running number.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this(name, false);
    }

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts counting at 1, so the prefix "dl" yields "dl-1", then "dl-2".
        // Because the counter is atomic, concurrent calls never get the same number.
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}

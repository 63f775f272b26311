/*
 * Provides factory methods that each return a new executor whose thread names use a slice of the
 * table. The four ThreadPoolExecutor pools have bounded queues and DiscardPolicy, so work past
 * their limit is dropped. The single-thread and scheduled pools use the unbounded queues that
 * Executors gives them.
 */
package com.ixtavio.cmn.an.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 *
 */
public final class ThreadPools {

    private static short[] encoded = {6059, 6053, 6054, 6039, 6054, 6061, 6076, 6090, 6084, 6087, 6134, 6080, 6086, 1576,
            1574, 1573, 1556, 1583, 1575, 1307, 1301, 1302, 1319, 1306, 1297, 1282, 7168, 7182, 7181, 7228, 7184, 7178,
            7181, 7172, 7183, 7174, 8277, 8283, 8280, 8297, 8261, 8277, 8286, 8275, 8274, 8259, 8282, 8275};

    /**
     * IO线程池
     */
    public static ExecutorService newIoPool() {
        // Tasks 1–3 start core threads and tasks 4–18 fill the 15-slot queue. Tasks 19 and 20
        // start threads 4 and 5, and task 21 is dropped while all of them are busy. Threads above
        // the core count end after 60 s idle.
        return new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(15),
                new NamedThreadFactory(decode(19, 26, 1400)),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    /**
     * 单线程
     */
    public static ExecutorService newSingleThreadPool() {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(decode(26, 36, 7267)));
    }

    /**
     * 后台线程池
     */
    public static ExecutorService newBackgroundPool() {
        // Same layout as the IO pool, with a 20-slot queue: a fifth thread starts at task 25, and
        // task 26 is dropped.
        return new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(20),
                new NamedThreadFactory(decode(7, 13, 6057)),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    /**
     * 定时任务线程池
     */
    public static ScheduledExecutorService newScheduledPool() {
        // One core thread; delayed tasks wait in the executor's internal unbounded queue.
        return Executors.newScheduledThreadPool(1, new NamedThreadFactory(decode(36, 48, 8246)));
    }

    /**
     * 默认线程池
     */
    public static ExecutorService newDefaultPool() {
        return new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(15),
                    new NamedThreadFactory(decode(0, 7, 6088)),
                    new ThreadPoolExecutor.DiscardPolicy()
            );
    }

    public static ExecutorService newHeavyPool() {
        // Tasks 1–5 start core threads and tasks 6–30 queue. Tasks 31–35 add threads up to 10, and
        // task 36 is dropped.
        return new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(25),
                new NamedThreadFactory(decode(13, 19, 1611)),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    /**
     * Each factory passes its own range and salt, such as (19, 26) for the IO prefix.
     */
    private static String decode(int offset, int lenght, int salt) {
        char[] chars = new char[lenght - offset];

        for (int i = 0; i < lenght - offset; ++i) {
            chars[i] = (char) (encoded[offset + i] ^ salt);
        }

        return new String(chars);
    }

}

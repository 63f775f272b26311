/*
 * Provides one shared set of lazily built thread pools for the download library: two unbounded
 * pools for immediate work and a scheduled pool for delayed work. getInstance relies on the
 * holder-class idiom. Each pool getter builds its pool on first use, using a volatile field with a
 * double-checked lock on the class object. executeMaybeDirect chooses between running the task
 * inline and handing it to the worker pool, executeCached always hands off to the second pool, and
 * scheduleDelayed posts to the scheduled pool. Thread names are DownloadSdk's class name plus a
 * suffix decoded from the shared table.
 */
package com.ss.android.downloadlib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.socialbase.downloader.scheduler.NamedThreadFactory;

public class AppExecutors {

    /**
     * Packed character table holding the three pool-name suffixes; each getter decodes its own
     * slice with its own key, for example indices 0 to 14 with key 1985 for the worker pool.
     */
    private static short[] encoded = {2028, 1922, 1937, 1940, 1941, 1961, 1971, 1956, 1952, 1957, 1937, 1966, 1966,
            1965, 7405, 7305, 7311, 7316, 7336, 7346, 7333, 7329, 7332, 7312, 7343, 7343, 7340, 2603, 2645, 2661, 2670,
            2659, 2658, 2675, 2666, 2659, 2658, 2642, 2670, 2676, 2659, 2663, 2658, 2646, 2665, 2665, 2666};

    /**
     * The JVM initialises this holder, and so builds INSTANCE, only on the first getInstance call,
     * which gives lazy, thread-safe creation without an explicit lock.
     */
    private static final class SingletonHolder {
        private static AppExecutors INSTANCE = new AppExecutors();
    }

    /**
     * Assigned once under the class lock; volatile so the unlocked null check in the getter sees a
     * fully constructed pool.
     */
    private volatile ExecutorService workerPool;

    private volatile ScheduledExecutorService scheduledPool;

    private volatile ExecutorService cachedPool;

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs inline only when tryDirect is true and the caller is off the main thread. For example,
     * tryDirect true on a background thread runs the task right there, while the same call on the
     * main thread, or any call with false, queues it on the worker pool.
     */
    public final void executeMaybeDirect(Runnable runnable, boolean tryDirect) {
        if (tryDirect && !AppUtils.isMainThread()) {
            runnable.run();
            return;
        }
        getWorkerPool().execute(runnable);
    }

    private ExecutorService getWorkerPool() {
        if (workerPool == null) {
            synchronized (AppExecutors.class) {
                if (workerPool == null) {
                    // Zero core threads with a SynchronousQueue means each submission goes
                    // straight to an idle thread or spawns a new one, up to Integer.MAX_VALUE.
                    // Threads idle for 30 seconds exit, so the pool shrinks to nothing when quiet.
                    workerPool = new ThreadPoolExecutor(
                            0, Integer.MAX_VALUE,
                            30L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory(DownloadSdk.class.getName() + decode(0, 14, 1985)));
                }
            }
        }
        return workerPool;
    }

    public final void executeCached(Runnable runnable) {
        getCachedPool().execute(runnable);
    }

    private ExecutorService getCachedPool() {
        if (cachedPool == null) {
            synchronized (AppExecutors.class) {
                if (cachedPool == null) {
                    // Sized like the worker pool but a separate instance with its own thread-name
                    // suffix, so work submitted here runs on separately named threads.
                    cachedPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(), new NamedThreadFactory(DownloadSdk.class.getName() + decode(14, 27, 7360)));
                }
            }
        }
        return cachedPool;
    }

    private ScheduledExecutorService getScheduledPool() {
        if (scheduledPool == null) {
            synchronized (AppExecutors.class) {
                if (scheduledPool == null) {
                    // Built with a core size of zero and the same kind of named thread factory;
                    // delays are held in the executor's own delay queue.
                    scheduledPool = new ScheduledThreadPoolExecutor(0, new NamedThreadFactory(DownloadSdk.class.getName() + decode(27, 47, 2566)));
                }
            }
        }
        return scheduledPool;
    }

    public final void scheduleDelayed(Runnable runnable, long delay) {
        try {
            // The delay is read as milliseconds. Only a failure to schedule is caught and printed
            // here, so the caller never sees it; exceptions thrown later by the task itself are
            // not caught by this block.
            getScheduledPool().schedule(runnable, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // XORs the slice [start, end) of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        // Yields exactly end - start characters; an end below start would make the array size
        // negative and throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

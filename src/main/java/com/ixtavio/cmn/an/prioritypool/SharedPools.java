/*
 * Gives static access to three shared PriorityThreadPools: a single-thread pool, a pool sized from
 * the CPU count, and a hand-off pool for sync tasks. Each pool is built in the static initializer
 * of its own holder class, so the JVM creates it the first time the holder is touched, and a
 * static field caches the reference. All three sync entry points submit to the same pool in the
 * same way. When that pool is saturated, its rejection handler forwards tasks to a lazily built
 * fallback pool.
 */
package com.ixtavio.cmn.an.prioritypool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;

public final class SharedPools {

    private static PriorityThreadPool singleExecutor;
    private static PriorityThreadPool cpuExecutor;
    private static PriorityThreadPool syncExecutor;

    public static void executeSingle(Runnable task) {
        // If two threads race here, both read the same holder field, because the JVM initializes
        // the holder class only once.
        if (singleExecutor == null) {
            singleExecutor = SharedPools.SinglePoolHolder.executor;
        }

        singleExecutor.execute(task);
    }

    public static void executeOnCpu(Runnable task) {
        if (cpuExecutor == null) {
            cpuExecutor = SharedPools.CpuPoolHolder.executor;
        }

        cpuExecutor.execute(task);
    }

    public static PriorityThreadPool getSyncExecutor() {
        if (syncExecutor == null) {
            syncExecutor = SharedPools.SyncPoolHolder.syncExecutor;
        }

        return syncExecutor;
    }

    public static void executeSync(Runnable task) {
        getSyncExecutor().execute(task);
    }

    /**
     * Submits exactly as executeSync does.
     */
    public static void executeSyncDeferred(Runnable task) {
        getSyncExecutor().execute(task);
    }

    /**
     * Submits exactly as executeSync does.
     */
    public static void executeSyncImmediate(Runnable task) {
        getSyncExecutor().execute(task);
    }

    private static final class CpuPoolHolder {

        private static short[] encoded = {6634, 6630, 6628, 6649, 6614, 6653, 6625, 6651, 6636, 6632, 6637};

        private static final int cpuCount;
        private static final int corePoolSize;
        private static final int maxPoolSize;
        static final PriorityThreadPool executor;

        static {
            cpuCount = Runtime.getRuntime().availableProcessors();
            // For example, with 8 CPUs this gives max(2, min(7, 4)) = 4. With 2 CPUs, min(1, 4) =
            // 1, which is raised to 2.
            corePoolSize = Math.max(2, Math.min(CpuPoolHolder.cpuCount - 1, 4));
            // For example, 8 CPUs give 17 threads at most.
            maxPoolSize = CpuPoolHolder.cpuCount * 2 + 1;
            // The builder's default 128-slot queue applies here, so threads above the core count
            // start only once 128 tasks are waiting.
            executor = (new PriorityThreadPool.PriorityThreadPoolBuilder()).withCorePoolSize(corePoolSize).withMaxPoolSize(maxPoolSize).withKeepAliveMillis(30000).withThreadNamePrefix(decode(0, 11, 6537)).build();
        }

        private static String decode(int offset, int lenght, int salt) {
            char[] chars = new char[lenght - offset];

            for (int i = 0; i < lenght - offset; ++i) {
                chars[i] = (char) (encoded[offset + i] ^ salt);
            }

            return new String(chars);
        }
    }

    private static final class SyncPoolHolder {

        private static short[] encoded = {6525, 6523, 6475, 6496, 6524, 6502, 6513, 6517, 6512};

        static final PriorityThreadPool syncExecutor;
        static PriorityThreadPool fallbackExecutor;

        static {
            // A SynchronousQueue stores nothing. Each task is either handed to an idle thread or
            // starts a new one, up to 20; past that it is rejected.
            syncExecutor = (new PriorityThreadPool.PriorityThreadPoolBuilder()).withCorePoolSize(2).withMaxPoolSize(20).withKeepAliveMillis(3000).withQueue(new SynchronousQueue()).withThreadNamePrefix(decode(0, 9, 6420)).build();
            // Replaces the DiscardPolicy that the constructor installed, so rejected sync tasks
            // are rerouted instead of dropped.
            syncExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // Locks the single handler instance so that concurrent rejections create the
                    // fallback pool only once.
                    synchronized (this) {
                        if (SyncPoolHolder.fallbackExecutor == null) {
                            // The fallback has five threads and an unbounded LinkedBlockingQueue,
                            // so it queues work instead of rejecting it.
                            SyncPoolHolder.fallbackExecutor = (new PriorityThreadPool.PriorityThreadPoolBuilder()).withCorePoolSize(5).withMaxPoolSize(5).withKeepAliveMillis(3000).withQueue(new LinkedBlockingQueue()).withThreadNamePrefix(decode(0, 16, 25705)).build();
                            // Lets even the five core threads exit after 3000 ms idle, so an idle
                            // fallback holds no threads.
                            SyncPoolHolder.fallbackExecutor.allowCoreThreadTimeOut(true);
                        }
                    }

                    // r is already the sync pool's PriorityRunnable. The fallback's execute wraps
                    // it again with a context carrying the fallback's own listener and
                    // interceptor.
                    SyncPoolHolder.fallbackExecutor.execute(r);
                }

                // Inside this handler, encoded refers to the handler's own table below, not the
                // holder's table.
                private String decode(int offset, int lenght, int salt) {
                    char[] chars = new char[lenght - offset];

                    for (int i = 0; i < lenght - offset; ++i) {
                        chars[i] = (char) (encoded[offset + i] ^ salt);
                    }

                    return new String(chars);
                }
                
                private short[] encoded = {25600, 25606, 25654, 25611, 25608, 25610, 25602, 25628, 25625, 25654, 25629, 25601, 25627, 25612, 25608, 25613};
            });
        }

        private static String decode(int offset, int lenght, int salt) {
            char[] chars = new char[lenght - offset];

            for (int i = 0; i < lenght - offset; ++i) {
                chars[i] = (char) (encoded[offset + i] ^ salt);
            }

            return new String(chars);
        }
    }

    private static final class SinglePoolHolder {

        private static short[] encoded = {12012, 12022, 12017, 12024, 12019, 12026, 11968, 12011, 12023, 12013, 12026, 12030, 12027};

        static final PriorityThreadPool executor;

        static {
            // With one thread and the default 128-slot queue, tasks run one at a time in
            // submission order. Once 128 are waiting, further tasks are discarded.
            executor = (new PriorityThreadPool.PriorityThreadPoolBuilder()).withCorePoolSize(1).withMaxPoolSize(1).withThreadNamePrefix(decode(0, 13, 11935)).build();
        }

        private static String decode(int offset, int lenght, int salt) {
            char[] chars = new char[lenght - offset];

            for (int i = 0; i < lenght - offset; ++i) {
                chars[i] = (char) (encoded[offset + i] ^ salt);
            }

            return new String(chars);
        }
    }
}

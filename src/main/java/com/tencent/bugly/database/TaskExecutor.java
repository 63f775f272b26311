/*
 * A process-wide scheduled thread pool of three threads runs background work for the library.
 * execute hands a task over for immediate running, and schedule delays it by a number of
 * milliseconds. Both methods and isRunning lock on the single instance, refuse work when the pool
 * is shut down or the task is null, and report acceptance as a boolean while logging through
 * Logger. Thread names and log texts come from decoded string slices.
 */
package com.tencent.bugly.database;

import com.tencent.bugly.BuglyConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
    /**
     * Created once under the class lock by getInstance and reused afterwards.
     */
    private static TaskExecutor instance;
    private ScheduledExecutorService executor = null;
    /**
     * Shared by all threads the pool creates and starting at 1, so names end in 1, 2, 3 and so on;
     * any thread the pool later replaces gets the next number.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);
    
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }
    
    /**
     * Builds a pool of three core threads; if the pool is missing or already shut down, a warning
     * is logged but the instance is still created.
     */
    protected TaskExecutor() {
        this.executor = Executors.newScheduledThreadPool(3, new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName(decode(0, 12, -5609) + TaskExecutor.threadCounter.getAndIncrement());
                return thread;
            }

            // Same XOR slice scheme as the outer decode, with its own table; the negative key XOR
            // negative entries gives non-negative chars.
            private static String decode(int i, int i2, int i3) {
                char[] cArr = new char[(i2 - i)];
                for (int i4 = 0; i4 < i2 - i; i4++) {
                    cArr[i4] = (char) (encodedStrings[i4 + i] ^ i3);
                }
                return new String(cArr);
            }

            private static short[] encodedStrings = new short[]{
                -5547, -5534, -5520, -5509, -5522, -5565, -5505, -5531, -5518, -5514, -5517, -5574
            };
        });
        if (this.executor == null || this.executor.isShutdown()) {
            Logger.warn(decode(0, 60, 1576));
        }
    }
    
    /**
     * Synchronized on this, as execute and schedule are, so the nested calls from them re-enter
     * the same lock without blocking.
     */
    public final boolean isRunning() {
        synchronized (this) {
            boolean z = false;
            if (this.executor != null && !this.executor.isShutdown()) {
                z = true;
            }
            return z;
        }
    }
    
    /**
     * Returns true once the pool accepts the task, not when it has run. A rejection or other
     * exception from the pool gives false, and its stack trace is printed only when
     * BuglyConfig.debugEnabled is set.
     */
    public final boolean execute(Runnable runnable) {
        synchronized (this) {
            if (isRunning()) {
                if (runnable == null) {
                    Logger.warn(decode(126, 164, 9410));
                    return false;
                }
                Logger.debug(decode(164, 205, 3120), runnable.getClass().getName());
                try {
                    this.executor.execute(runnable);
                    return true;
                } catch (Throwable th) {
                    if (BuglyConfig.debugEnabled) {
                        th.printStackTrace();
                    }
                    return false;
                }
            }
            Logger.warn(decode(60, 126, 3136));
            return false;
        }
    }
    
    public final boolean schedule(Runnable command, long delay) {
        synchronized (this) {
            if (isRunning()) {
                if (command == null) {
                    Logger.warn(decode(271, 309, 138));
                    return false;
                }
                // A zero or negative delay is clamped to 0, so for example -500 runs the task as
                // soon as a thread is free.
                if (delay <= 0L) {
                    delay = 0L;
                }
                // The debug line includes the clamped delay and the task's class name.
                Logger.debug(decode(309, 361, 7066), delay, command.getClass().getName());
                try {
                    this.executor.schedule(command, delay, TimeUnit.MILLISECONDS);
                    return true;
                } catch (Throwable th) {
                    if (BuglyConfig.debugEnabled) {
                        th.printStackTrace();
                    }
                    return false;
                }
            }
            Logger.warn(decode(205, 271, 9029));
            return false;
        }
    }

    /**
     * Returns the XOR-decoded slice from index i up to but not including i2 of encodedStrings,
     * using key i3.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i4 + i] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Read only through decode; each log text is a slice of this table with its own key.
     */
    private static short[] encodedStrings = {1651, 1641, 1627, 1617, 1606, 1611, 1660, 1609, 1627, 1603, 1632, 1609, 1606, 1612,
            1604, 1613, 1626, 1653, 1544, 1659, 1611, 1600, 1613, 1612, 1629, 1604, 1613, 1612, 1645, 1616, 1613, 1611,
            1629, 1628, 1607, 1626, 1659, 1613, 1626, 1630, 1601, 1611, 1613, 1544, 1601, 1627, 1544, 1606, 1607, 1628,
            1544, 1630, 1609, 1604, 1601, 1609, 1610, 1604, 1613, 1545, 3099, 3073, 3123, 3129, 3118, 3107, 3092, 3105,
            3123, 3115, 3080, 3105, 3118, 3108, 3116, 3109, 3122, 3101, 3168, 3073, 3123, 3129, 3118, 3107, 3168, 3112,
            3105, 3118, 3108, 3116, 3109, 3122, 3168, 3127, 3105, 3123, 3168, 3107, 3116, 3119, 3123, 3109, 3108, 3180,
            3168, 3123, 3112, 3119, 3125, 3116, 3108, 3168, 3118, 3119, 3124, 3168, 3120, 3119, 3123, 3124, 3168, 3124,
            3105, 3123, 3115, 3182, 9369, 9347, 9393, 9403, 9388, 9377, 9366, 9379, 9393, 9385, 9354, 9379, 9388, 9382,
            9390, 9383, 9392, 9375, 9442, 9366, 9379, 9393, 9385, 9442, 9387, 9388, 9394, 9399, 9398, 9442, 9387, 9393,
            9442, 9388, 9399, 9390, 9390, 9452, 3179, 3185, 3139, 3145, 3166, 3155, 3172, 3153, 3139, 3163, 3192, 3153,
            3166, 3156, 3164, 3157, 3138, 3181, 3088, 3168, 3167, 3139, 3140, 3088, 3153, 3088, 3166, 3167, 3138, 3165,
            3153, 3164, 3088, 3140, 3153, 3139, 3163, 3082, 3088, 3093, 3139, 8990, 8964, 9014, 9020, 9003, 8998, 8977,
            8996, 9014, 9006, 8973, 8996, 9003, 8993, 9001, 8992, 9015, 8984, 9061, 8964, 9014, 9020, 9003, 8998, 9061,
            9005, 8996, 9003, 8993, 9001, 8992, 9015, 9061, 9010, 8996, 9014, 9061, 8998, 9001, 9002, 9014, 8992, 8993,
            9065, 9061, 9014, 9005, 9002, 9008, 9001, 8993, 9061, 9003, 9002, 9009, 9061, 9013, 9002, 9014, 9009, 9061,
            9009, 8996, 9014, 9006, 9067, 209, 203, 249, 243, 228, 233, 222, 235, 249, 225, 194, 235, 228, 238, 230,
            239, 248, 215, 170, 222, 235, 249, 225, 170, 227, 228, 250, 255, 254, 170, 227, 249, 170, 228, 255, 230,
            230, 164, 7105, 7131, 7145, 7139, 7156, 7161, 7118, 7163, 7145, 7153, 7122, 7163, 7156, 7166, 7158, 7167,
            7144, 7111, 7098, 7114, 7157, 7145, 7150, 7098, 7163, 7098, 7166, 7167, 7158, 7163, 7139, 7090, 7150, 7155,
            7159, 7167, 7072, 7098, 7103, 7166, 7159, 7145, 7091, 7098, 7150, 7163, 7145, 7153, 7072, 7098, 7103, 7145};
}

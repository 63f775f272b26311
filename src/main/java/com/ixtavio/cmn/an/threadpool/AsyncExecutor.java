/*
 * Offers static methods that run a task on the default, heavy or background pool of one shared
 * ExecutorSet. The set is built on first use with double-checked locking. An exception thrown by
 * submission is logged as a warning and not passed to the caller.
 */
package com.ixtavio.cmn.an.threadpool;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class AsyncExecutor {

    private static short[] encoded = {4643, 4639, 4613, 4626, 4630, 4627, 4647, 4632, 4632, 4635, 4643, 4632, 4632, 4635,
            1952, 1959, 1952, 1981, 1920, 1967, 1927, 1964, 1964, 1965, 2025, 1949, 1953, 1979, 1964, 1960, 1965, 1945,
            1958, 1958, 1957, 1945, 1960, 1979, 1960, 1956, 1978, 2036, 3531, 3575, 3565, 3578, 3582, 3579, 3535, 3568,
            3568, 3571, 3531, 3568, 3568, 3571, 1176, 1157, 1176, 1182, 1160, 1161, 1176, 1203, 1176, 1161, 1193, 1180,
            1166, 1174, 4079, 4051, 4041, 4062, 4058, 4063, 4075, 4052, 4052, 4055, 4079, 4052, 4052, 4055, 1379, 1406,
            1379, 1381, 1395, 1394, 1379, 1359, 1353, 1362, 1383, 1397, 1389, 3718, 3770, 3744, 3767, 3763, 3766, 3714,
            3773, 3773, 3774, 3718, 3773, 3773, 3774, 5048, 5029, 5048, 5054, 5032, 5033, 5048, 5017, 5009, 5001, 5052,
            5038, 5046};
    private static final byte[] lock = new byte[0];
    /**
     * Volatile, so a thread that sees a non-null set also sees its fully assigned fields.
     */
    private static volatile ExecutorSet pools = null;

    /**
     * The outer check skips the lock once the set exists. The inner check stops a second thread
     * that waited on the lock from building another set.
     */
    private static void ensureInitialized() {
        if (pools == null) {
            synchronized (lock) {
                if (pools == null) {
                    pools = new ExecutorSet.ExecutorSetBuilder()
                            .withDefaultPool(ThreadPools.newDefaultPool())
                            .withBackgroundPool(ThreadPools.newBackgroundPool())
                            .withIoPool(ThreadPools.newIoPool())
                            .withHeavyPool(ThreadPools.newHeavyPool())
                            .withSingleThreadPool(ThreadPools.newSingleThreadPool())
                            .withScheduledPool(ThreadPools.newScheduledPool())
                            .build();
                    // Logs the new set's toString; the tag and the prefix come from table ranges 0
                    // to 14 and 14 to 42.
                    LoganLogger.debug(decode(0, 14, 4727), decode(14, 42, 1993) + pools.toString());
                }
            }
        }
    }

    public static void executeDefault(Runnable task) {
        ensureInitialized();
        if (pools.defaultPool != null) {
            // These pools use DiscardPolicy, so overflow is dropped silently. The catch sees
            // errors that execute still throws, such as NullPointerException for a null task.
            try {
                pools.defaultPool.execute(task);
            } catch (Exception e) {
                LoganLogger.warn(decode(42, 56, 3487), decode(56, 70, 1277), e);
            }
        }
    }

    public static void executeHeavy(Runnable task) {
        ensureInitialized();
        if (pools.heavyPool != null) {
            try {
                pools.heavyPool.execute(task);
            } catch (Exception e) {
                LoganLogger.warn(decode(97, 111, 3794), decode(111, 124, 5085), e);
            }
        }
    }

    public static void executeBackground(Runnable task) {
        ensureInitialized();
        if (pools.backgroundPool != null) {
            try {
                pools.backgroundPool.execute(task);
            } catch (Exception e) {
                LoganLogger.warn(decode(70, 84, 4027), decode(84, 97, 1286), e);
            }
        }
    }

    /**
     * Each log string uses its own table range and salt. For example, range (42, 56) yields 14
     * characters.
     */
    private static String decode(int offset, int lenght, int salt) {
        char[] chars = new char[lenght - offset];

        for (int i = 0; i < lenght - offset; ++i) {
            chars[i] = (char) (encoded[offset + i] ^ salt);
        }

        return new String(chars);
    }
}

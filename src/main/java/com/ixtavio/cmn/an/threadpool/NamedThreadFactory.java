/*
 * Creates threads named from the prefix, a one-character separator and a per-factory counter
 * starting at 1. Each thread gets the shared UncaughtExceptionLogger and normal priority. The
 * AtomicInteger gives distinct numbers to threads created at the same time.
 */
package com.ixtavio.cmn.an.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程
 *
 */
public final class NamedThreadFactory implements ThreadFactory {

    private static short[] encoded = {8573};
    private String namePrefix;
    private AtomicInteger threadNumber;

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + threadNumber.incrementAndGet());
        t.setUncaughtExceptionHandler(UncaughtExceptionLogger.getInstance());
        // Forces normal priority instead of inheriting the creating thread's priority.
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix + decode(0, 1, 8482);
        this.threadNumber = new AtomicInteger(0);
    }

    private static String decode(int offset, int lenght, int salt) {
        char[] chars = new char[lenght - offset];

        for (int i = 0; i < lenght - offset; ++i) {
            chars[i] = (char) (encoded[offset + i] ^ salt);
        }

        return new String(chars);
    }
}

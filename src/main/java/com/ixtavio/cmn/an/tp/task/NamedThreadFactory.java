/*
 * Creates threads for an executor. Each thread gets one fixed priority and a name built from the
 * prefix, a short string decoded from encodedChars, and a per-factory sequence number.
 */
package com.ixtavio.cmn.an.tp.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private static short[] encodedChars = new short[]{-1008};
    private String namePrefix;
    private int priority;
    /**
     * The counter starts at 0, and incrementAndGet is atomic, so the first thread gets number 1
     * and concurrent calls never share a number.
     */
    private AtomicInteger threadCounter;

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.namePrefix + decodeString(0, 1, -945) + this.threadCounter.incrementAndGet());
        // setPriority rejects values outside Thread.MIN_PRIORITY to Thread.MAX_PRIORITY, so a bad
        // constructor priority only surfaces here, on the first thread.
        thread.setPriority(this.priority);
        return thread;
    }

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadCounter = new AtomicInteger(0);
    }

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}

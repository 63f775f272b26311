/*
 * Holds six executors in public final fields that callers read directly. The nested builder
 * collects executors through with-methods. build replaces every one still missing with a new pool
 * from ThreadPools before constructing the set. toString joins labels taken from slices of the
 * table with each pool's own toString.
 */
package com.ixtavio.cmn.an.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程池组
 *
 */
public final class ExecutorSet {

    /**
     * Six label slices: 0–36, 36–56, 56–77, 77–97, 97–121 and 121–147, each decoded with its own
     * salt in toString.
     */
    private static short[] encoded = {21624, 21572, 21598, 21577, 21581, 21576, 21628, 21571, 21571, 21568, 21628, 21581,
            21598, 21581, 21569, 21599, 21591, 21570, 21577, 21592, 21609, 21588, 21577, 21583, 21593, 21592, 21571,
            21598, 21631, 21577, 21598, 21594, 21573, 21583, 21577, 21521, 19386, 19382, 19455, 19449, 19411, 19438,
            19443, 19445, 19427, 19426, 19449, 19428, 19397, 19443, 19428, 19424, 19455, 19445, 19443, 19371, 21309,
            21297, 21363, 21368, 21355, 21332, 21353, 21364, 21362, 21348, 21349, 21374, 21347, 21314, 21364, 21347,
            21351, 21368, 21362, 21364, 21292, 17090, 17102, 17034, 17026, 17067, 17046, 17035, 17037, 17051, 17050,
            17025, 17052, 17085, 17035, 17052, 17048, 17031, 17037, 17035, 17107, 21416, 21412, 21495, 21485, 21482,
            21475, 21480, 21473, 21441, 21500, 21473, 21479, 21489, 21488, 21483, 21494, 21463, 21473, 21494, 21490,
            21485, 21479, 21473, 21433, 23961, 23957, 24006, 24022, 24029, 24016, 24017, 24000, 24025, 24016, 24048,
            24013, 24016, 24022, 24000, 24001, 24026, 24007, 24038, 24016, 24007, 24003, 24028, 24022, 24016, 23944};

    public final ExecutorService defaultPool;
    public final ExecutorService backgroundPool;
    public final ExecutorService ioPool;
    public final ExecutorService heavyPool;
    public final ExecutorService singleThreadPool;
    public final ScheduledExecutorService scheduledPool;

    @Override
    public final String toString() {
        // Each decoded slice comes before one pool's text, in field order, and a closing brace
        // ends the string.
        return decode(0, 36, 21548) + defaultPool + decode(36, 56, 19350) + backgroundPool + decode(56, 77, 21265) + ioPool + decode(77, 97, 17134) + heavyPool  + decode(97, 121, 21380) + singleThreadPool + decode(121, 147, 23989) + scheduledPool + '}';
    }
    
    /**
     * Copies the builder's fields as they are. A builder used here without build may leave fields
     * null.
     */
    public ExecutorSet(ExecutorSetBuilder builder) {
        this.defaultPool = builder.defaultPool;
        this.backgroundPool = builder.backgroundPool;
        this.ioPool = builder.ioPool;
        this.heavyPool = builder.heavyPool;
        this.singleThreadPool = builder.singleThreadPool;
        this.scheduledPool = builder.scheduledPool;
    }

    private static String decode(int offset, int lenght, int salt) {
        char[] chars = new char[lenght - offset];

        for (int i = 0; i < lenght - offset; ++i) {
            chars[i] = (char) (encoded[offset + i] ^ salt);
        }

        return new String(chars);
    }

    /**
     * Each with-method stores its argument, which may be null, and returns the builder for
     * chaining.
     */
    public static final class ExecutorSetBuilder {

        private ExecutorService defaultPool;
        private ExecutorService backgroundPool;
        private ExecutorService ioPool;
        private ExecutorService heavyPool;
        private ExecutorService singleThreadPool;
        private ScheduledExecutorService scheduledPool;

        /**
         * Fills each missing pool before constructing the set. Because the fields are written
         * back, a second build on the same builder returns a set that shares the same pools.
         */
        public final ExecutorSet build() {
            if (defaultPool == null) {
                defaultPool = ThreadPools.newDefaultPool();
            }
            if (backgroundPool == null) {
                backgroundPool = ThreadPools.newBackgroundPool();
            }
            if (ioPool == null) {
                ioPool = ThreadPools.newIoPool();
            }
            if (heavyPool == null) {
                heavyPool = ThreadPools.newHeavyPool();
            }
            if (singleThreadPool == null) {
                singleThreadPool = ThreadPools.newSingleThreadPool();
            }
            if (scheduledPool == null) {
                scheduledPool = ThreadPools.newScheduledPool();
            }
            return new ExecutorSet(this);
        }

        public final ExecutorSetBuilder withHeavyPool(ExecutorService heavyPool) {
            this.heavyPool = heavyPool;
            return this;
        }

        public final ExecutorSetBuilder withIoPool(ExecutorService ioPool) {
            this.ioPool = ioPool;
            return this;
        }

        public final ExecutorSetBuilder withScheduledPool(ScheduledExecutorService scheduledPool) {
            this.scheduledPool = scheduledPool;
            return this;
        }

        public final ExecutorSetBuilder withSingleThreadPool(ExecutorService singleThreadPool) {
            this.singleThreadPool = singleThreadPool;
            return this;
        }

        public final ExecutorSetBuilder withDefaultPool(ExecutorService defaultPool) {
            this.defaultPool = defaultPool;
            return this;
        }

        public final ExecutorSetBuilder withBackgroundPool(ExecutorService backgroundPool) {
            this.backgroundPool = backgroundPool;
            return this;
        }
    }
}

/*
 * Immutable name and enabled flag, built by LogOptionsBuilder and accepted by
 * LoganLogger.writeLog.
 */
package com.ixtavio.cmn.an.logan.config;

/**
 * 日志选项.
 *
 */
public final class LogOptions {
    /**
     * Encoded labels used only by toString.
     */
    private static short[] encoded = {19032, 19069, 19041, 19042, 19052, 19049, 19037, 19052, 19071, 19052, 19040,
            19070, 19062, 18977, 18989, 19055, 19064, 19070, 19044, 19043, 19048, 19070, 19070, 19033, 19060, 19069,
            19048, 18992, 28963, 28975, 29024, 29025, 29027, 29046, 29016, 29030, 29033, 29030, 28978};

    /** 名称. */
    public final String name;

    /** 是否启用. */
    public final boolean enabled;

    /**
     * Copies the builder's values at build time, so later builder calls do not change an object
     * that has already been built.
     */
    private LogOptions(LogOptionsBuilder builder) {
        this.name = builder.name;
        this.enabled = builder.enabled;
    }

    @Override
    public String toString() {
        return decode(0, 28, 18957) + name + decode(28, 39, 28943) + enabled + '}';
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * 日志选项构造器.
     *
     */
    public static final class LogOptionsBuilder {
        /**
         * No default value: building without setName gives a null name.
         */
        private String name;
        /**
         * Starts true, and enable only sets it true again, so every built LogOptions reports
         * enabled as true.
         */
        private boolean enabled = true;

        /**
         * 启用.
         *
         * @return LogOptionsBuilder
         */
        public LogOptionsBuilder enable() {
            enabled = true;
            return this;
        }

        /**
         * 设置名称.
         *
         * @param name 名称
         * @return LogOptionsBuilder
         */
        public LogOptionsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * 构建LogOptions.
         *
         * @return LogOptions
         */
        public LogOptions build() {
            // Can be called repeatedly; each call captures the builder's state at that moment.
            return new LogOptions(this);
        }
    }
}

/*
 * Holds a fixed set of logging options that is built through the nested Builder. The constructor
 * copies each builder field and then writes a debug line through Android's Log that contains
 * toString(). Builder.build fills in defaults before it constructs: an AndroidLogger when no
 * logger is set, LogManager.getLogDir() when file logging is on with no directory, and a decoded
 * tag when the tag is empty. Each fixed string here comes from a decode helper, which XORs a slice
 * of a short array with a key.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

import com.ixtavio.cmn.an.util.StringUtils;

/**
 * 日志配置类。
 *
 */
public final class LogConfig {
    /**
     * 是否启用异步方式打印日志。
     */
    public final boolean asyncEnabled;

    /**
     * 日志文件存放指定目录。
     */
    public final String logDir;

    /**
     * 是否启用日志文件打印。
     */
    public final boolean fileEnabled;

    /**
     * 是否启用日志打印。
     */
    public final boolean enabled;

    /**
     * 日志输出的基本标签。
     */
    public final String tag;

    /**
     * 日志输出的载体。
     */
    public final Logger logger;

    /**
     * 构造方法。
     *
     * @param builder
     */
    public LogConfig(Builder builder) {
        logger = builder.logger;
        enabled = builder.enabled;
        fileEnabled = builder.fileEnabled;
        asyncEnabled = builder.asyncEnabled;
        logDir = builder.logDir;
        tag = builder.tag;
        // Runs after every field is assigned, so the logged toString() shows the final values.
        Log.d(decode(0, 7, 9314), decode(7, 25, 3195) + toString());
    }

    @Override
    public String toString() {
        // Joins decoded label pieces with the field values, and wraps logDir and tag in single
        // quotes.
        return decode(25, 44, 23360) + logger
            + decode(44, 52, 23157)
            + enabled
            + decode(52, 64, 16711)
            + fileEnabled
            + decode(64, 77, 16826)
            + asyncEnabled
            + decode(77, 89, 16668)
            + logDir
            + '\''
            + decode(89, 100, 21917)
            + tag
            + '\''
            + '}';
    }

    /**
     * Each decode call in this class reads a slice of this array. The slices run back to back from
     * index 0 to 100.
     */
    private static short[] encodedChars = {9217, 9231, 9228, 9277, 9230, 9229, 9221, 3080, 3102, 3087, 3163, 3127, 3092, 3100, 3122, 3093, 3090, 3087, 3115, 3098, 3081, 3098, 3094, 3080, 3142, 23308, 23343, 23335, 23305, 23342, 23337, 23348, 23312, 23329, 23346, 23329, 23341, 23347, 23355, 23337, 23308, 23343, 23335, 23421, 23129, 23125, 23057, 23056, 23063, 23040, 23058, 23112, 16747, 16743, 16695, 16693, 16686, 16681, 16691, 16641, 16686, 16683, 16674, 16762, 16790, 16794, 16859, 16841, 16835, 16852, 16857, 16874, 16840, 16851, 16852, 16846, 16775, 16688, 16700, 16762, 16757, 16752, 16761, 16716, 16765, 16744, 16756, 16673, 16699, 21937, 21949, 22015, 22012, 21998, 22008, 21961, 22012, 22010, 21920, 21946};

    /**
     * start is inclusive and end is exclusive. Each element is XORed with key and cut to a char,
     * so decode(0, 7, k) returns 7 characters taken from indexes 0 through 6.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char) (LogConfig.encodedChars[start + j] ^ key);
        }
        return new String(chars);
    }

    /**
     * 构造器。
     */
    public static final class Builder {
        /**
         * 构造函数。
         */
        public Builder() {
            super();
        }

        /**
         * 是否启用异步方式打印日志。
         */
        private boolean asyncEnabled = true;

        /**
         * 日志文件保存的目录。
         */
        private String logDir;

        /**
         * 是否启用日志文件打印。
         */
        private boolean fileEnabled = false;

        /**
         * 是否启用日志输出。
         */
        private boolean enabled = false;

        /**
         * TAG。
         */
        private String tag;

        /**
         * 日志输出的渠道。
         */
        private Logger logger;

        /**
         * 设置日志输出的渠道。
         *
         * @param logger 日志输出的渠道
         */
        public Builder setLogger(Logger logger) {
            // A null logger is allowed here, because build() replaces it with an AndroidLogger.
            this.logger = logger;
            return this;
        }

        /**
         * 设置TAG。
         *
         * @param tag TAG
         */
        public Builder setTag(String tag) {
            // An empty or null tag is replaced by a decoded default in build().
            this.tag = tag;
            return this;
        }

        /**
         * Holds the 7 values that build() decodes into the default tag.
         */
        private static short[] encodedChars = {2619, 2613, 2614, 2567, 2612, 2615, 2623};

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int j = 0; j < end - start; j++) {
                chars[j] = (char) (Builder.encodedChars[start + j] ^ key);
            }
            return new String(chars);
        }

        /**
         * 设置是否启用打印日志。
         *
         * @param enabled 是否启用打印日志
         */
        public Builder setEnabled(boolean enabled) {
            // The builder starts with enabled false, so output stays off unless this is called
            // with true.
            this.enabled = enabled;
            return this;
        }

        /**
         * 构建日志类对象。
         */
        public LogConfig build() {
            // Defaults are filled on the builder itself, because the LogConfig constructor copies
            // its fields directly.
            if (logger == null) {
                logger = new AndroidLogger();
            }
            // 启用文件日志但未指定目录时使用默认目录
            if (fileEnabled && StringUtils.isEmpty(logDir)) {
                // getLogDir returns an empty string when external storage is not mounted. logDir
                // can then stay empty, and LogManager's file check treats file output as off.
                logDir = LogManager.getLogDir();
            }
            if (StringUtils.isEmpty(tag)) {
                // decode(0, 7, ...) reads the whole 7-element Builder array.
                tag = decode(0, 7, 2648);
            }
            return new LogConfig(this);
        }

        /**
         * 启用异步方式打印日志。
         */
        public Builder enableAsync() {
            // The builder already starts with asyncEnabled true, so this call only repeats that
            // default.
            this.asyncEnabled = true;
            return this;
        }

        /**
         * 设置日志存放目录。
         */
        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        /**
         * 禁用日志文件输出。
         */
        public Builder disableFileLog() {
            // fileEnabled starts as false, so this call keeps file output off. It also means
            // build() skips the directory default.
            this.fileEnabled = false;
            return this;
        }
    }
}

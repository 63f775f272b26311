/*
 * Declares the three outputs of the logger: debug takes loose arguments, while warn and error take
 * a message and a throwable.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

/**
 * Where GeckoLogger writes.
 */
interface LogSink {
    void debug(String tag, Object... args);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg, Throwable tr);
}

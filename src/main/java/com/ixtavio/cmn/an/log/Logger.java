/*
 * Logging by level and tag; warn and debug also have overloads that take a throwable.
 */
package com.ixtavio.cmn.an.log;

/**
 * 日志输出接口.
 */
public interface Logger {
    void error(String tag, String msg);

    void warn(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void debug(String tag, String msg, Throwable tr);
}

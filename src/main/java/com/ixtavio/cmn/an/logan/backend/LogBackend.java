/*
 * Log backend contract. init takes the log configuration. upload sends logs as LogOptions describe
 * and reports the outcome through LogRequest. enableForceFlush turns on forced flushing. Each
 * level has a plain form and a WithTrace form that carries a throwable.
 */
package com.ixtavio.cmn.an.logan.backend;

import com.ixtavio.cmn.an.logan.config.LogConfig;
import com.ixtavio.cmn.an.logan.config.LogOptions;
import com.ixtavio.cmn.an.logan.config.LogRequest;

/**
 * 日志后端接口.
 */
public interface LogBackend {
    void init(LogConfig config) throws NullPointerException;

    void upload(LogOptions options, LogRequest request);

    void enableForceFlush();

    void logVerbose(String tag, String log);

    void logDebug(String tag, String log);

    void logInfo(String tag, String log);

    void logError(String tag, String log);

    void logVerboseWithTrace(String tag, String log, Throwable throwable);

    void logDebugWithTrace(String tag, String log, Throwable throwable);

    void logInfoWithTrace(String tag, String log, Throwable throwable);

    void logErrorWithTrace(String tag, String log, Throwable throwable);
}

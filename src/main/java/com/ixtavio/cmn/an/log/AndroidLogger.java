/*
 * Forwards log calls to Android's Log class at error, warn and debug level, and splits any message
 * longer than 3072 characters into consecutive pieces. The warn and debug overloads delegate to
 * two static helpers that repeat the error logic. A null tag or null message drops the call
 * without output. A Throwable, where one is passed, goes only with the final piece.
 */
package com.ixtavio.cmn.an.log;

import android.util.Log;

/**
 * 基于Android日志。
 */
public final class AndroidLogger implements Logger {
    /**
     * error日志输出
     *
     * @param tag 标签
     * @param msg 信息
     */
    @Override
    public void error(String tag, String msg) {
        // A null tag or message returns before anything is written, so callers get no exception
        // and no output.
        if (msg == null || tag == null) {
            return;
        }
        // 4 * 768 = 3072 characters is the largest piece handed to Log in one call.
        final int MAX_LOG_LENGTH = 4 * 768;
        if (msg.length() <= MAX_LOG_LENGTH) {
            Log.e(tag, msg, null);
            return;
        }
        // Cuts full 3072-character pieces off the front until the rest fits. For a 7000-character
        // message this logs 3072, then 3072, then the last 856.
        while (msg.length() > MAX_LOG_LENGTH) {
            String _msg = msg.substring(0, MAX_LOG_LENGTH);
            msg = msg.substring(MAX_LOG_LENGTH);
            Log.e(tag, _msg);
        }
        Log.e(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg) {
        // Passes a null Throwable so that both warn overloads share one helper.
        logWarn(tag, msg, null);
    }

    @Override
    public void debug(String tag, String msg) {
        // Passes a null Throwable so that both debug overloads share one helper.
        logDebug(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        logWarn(tag, msg, tr);
    }

    @Override
    public void debug(String tag, String msg, Throwable tr) {
        logDebug(tag, msg, tr);
    }

    /**
     * warn日志输出
     *
     * @param tag 标签
     * @param msg 日志信息
     * @param tr  异常
     */
    @SuppressWarnings("ThrowablePrintedToSystemOut")
    private static void logWarn(String tag, String msg, Throwable tr) {
        if (msg == null || tag == null) {
            return;
        }
        final int MAX_LOG_LENGTH = 4 * 768;
        if (msg.length() <= MAX_LOG_LENGTH) {
            Log.w(tag, msg, tr);
            return;
        }
        while (msg.length() > MAX_LOG_LENGTH) {
            String _msg = msg.substring(0, MAX_LOG_LENGTH);
            msg = msg.substring(MAX_LOG_LENGTH);
            Log.w(tag, _msg);
        }
        // The remainder is logged last and carries the Throwable, so the stack trace follows the
        // end of the message instead of the first piece.
        Log.w(tag, msg, tr);
    }

    /**
     * debug日志输出
     *
     * @param tag 标签
     * @param msg 日志信息
     * @param tr  异常
     */
    @SuppressWarnings("ThrowablePrintedToSystemOut")
    private static void logDebug(String tag, String msg, Throwable tr) {
        if (msg == null || tag == null) {
            return;
        }
        final int MAX_LOG_LENGTH = 4 * 768;
        if (msg.length() <= MAX_LOG_LENGTH) {
            Log.d(tag, msg, tr);
            return;
        }
        while (msg.length() > MAX_LOG_LENGTH) {
            String _msg = msg.substring(0, MAX_LOG_LENGTH);
            msg = msg.substring(MAX_LOG_LENGTH);
            Log.d(tag, _msg);
        }
        // As in the warn helper, only this last call gets the Throwable. The earlier pieces use
        // the two-argument Log.d.
        Log.d(tag, msg, tr);
    }
}

/*
 * Acts as a single shared handler for exceptions that escape threads made by NamedThreadFactory.
 * It prints the stack trace, logs an error naming the thread, and then passes the exception to
 * previousHandler if that field is set.
 */
package com.ixtavio.cmn.an.threadpool;

import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * 线程池执行抛出异常日志记录以及默认处理
 *
 */
public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    private static short[] encoded = {-31076, -31072, -31046, -31059, -31063, -31060, -31093, -31046, -31063, -31045,
            -31072, -31104, -31063, -31066, -31060, -31068, -31059, -31046, -32261, -32281, -32259, -32278, -32274,
            -32277, -32334, -16949, -16944, -16951, -16951};
    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static UncaughtExceptionLogger instance = new UncaughtExceptionLogger();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // If the thread is null, a fallback label from the last four table entries takes the place
        // of its description.
        LoganLogger.error(decode(0, 18, -31032), decode(18, 25, -32369) + (thread != null ? thread.toString() : decode(25, 29, -16987)), ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public static UncaughtExceptionLogger getInstance() {
        return instance;
    }

    private UncaughtExceptionLogger() {
    }

    private static String decode(int offset, int lenght, int salt) {
        char[] chars = new char[lenght - offset];

        for (int i = 0; i < lenght - offset; ++i) {
            chars[i] = (char) (encoded[offset + i] ^ salt);
        }

        return new String(chars);
    }
}

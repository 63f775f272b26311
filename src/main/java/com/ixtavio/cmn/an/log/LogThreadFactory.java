/*
 * Creates the worker threads for LogManager's file-writing executor. Each thread gets a decoded
 * name prefix followed by a counter and runs at normal priority. Uncaught exceptions on these
 * threads go to one shared handler, which prints the stack trace and also logs it at error level
 * through Android's Log.
 */
package com.ixtavio.cmn.an.log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂类。
 */
public final class LogThreadFactory implements ThreadFactory {

    /**
     * Decoded whole, all 14 values, into the thread name prefix.
     */
    private static short[] encodedChars = {-803, -813, -816, -799, -814, -815, -807, -799, -822, -810, -820, -805, -801, -806};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char) (LogThreadFactory.encodedChars[start + j] ^ key);
        }
        return new String(chars);
    }

    /**
     * 计数器。
     */
    private AtomicInteger threadCount = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls get distinct suffixes. The first thread
        // ends in 0, the next in 1.
        Thread th = new Thread(r, decode(0, 14, -834) + threadCount.getAndIncrement());
        th.setUncaughtExceptionHandler(LogExceptionHandler.getInstance());
        // Sets the priority explicitly rather than keeping whatever the creating thread has.
        th.setPriority(Thread.NORM_PRIORITY);
        return th;
    }

    private static final class LogExceptionHandler implements Thread.UncaughtExceptionHandler {

        private static short[] encodedChars = {-30743, -30774, -30782, -30735, -30771, -30761, -30784, -30780, -30783, -30749, -30780, -30778, -30767, -30774, -30761, -30756, -17770, -17782, -17776, -17785, -17789, -17786, -17697, -32179, -32170, -32177, -32177};

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int j = 0; j < end - start; j++) {
                chars[j] = (char) (LogExceptionHandler.encodedChars[start + j] ^ key);
            }
            return new String(chars);
        }

        /**
         * 日志异常处理器实例
         */
        private static LogExceptionHandler INSTANCE = new LogExceptionHandler();

        /**
         * Returns the single handler created when the class loads and shared by every thread from
         * this factory.
         */
        public static LogExceptionHandler getInstance() {
            return INSTANCE;
        }

        @Override
        @SuppressWarnings("ThrowablePrintedToSystemOut")
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            // When the thread is null, a decoded placeholder replaces thread.toString(). The
            // exception is passed to Log.e so its stack trace is logged as well.
            android.util.Log.e(decode(0, 16, -30811), decode(16, 23, -17694) + (thread != null ? thread.toString() : decode(23, 27, -32221)), ex);
        }
    }
}

/*
 * Routes static logging, upload and force-flush calls to one LogBackend that init creates once
 * under a lock. Before init, every log and writeLog call is silently dropped. An enable call is
 * remembered in a flag and applied when init builds the backend. The backend field is volatile and
 * is assigned only after its own init has finished, so callers that never take the lock never see
 * a half-configured backend.
 */
package com.ixtavio.cmn.an.logan;

import com.ixtavio.cmn.an.logan.backend.LogBackend;
import com.ixtavio.cmn.an.logan.config.LogConfig;
import com.ixtavio.cmn.an.logan.config.LogOptions;
import com.ixtavio.cmn.an.logan.config.LogRequest;

/**
 * 日志接口封装.
 *
 */
public final class LoganLogger {

    /**
     * Written only by init, and always to a fully initialised non-null object; since it is private
     * and never reset, readers can test it for null without locking.
     */
    private static volatile LogBackend backend;

    /**
     * Character table read only by decode; the NullPointerException message thrown by init comes
     * from indices 0 to 19.
     */
    private static short[] encoded = {3698, 3701, 3698, 3695, 3659, 3706, 3689, 3706, 3702, 3688, 3643, 3698, 3688,
            3643, 3701, 3694, 3703, 3703, 3637};

    /**
     * Zero-length array used only as the monitor shared by enable and init.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Read and written only while holding lock, so it needs no volatile; it is consulted only on
     * the creation branch of init, which runs at most once.
     */
    private static boolean pendingEnable = false;

    /**
     * Each logging overload forwards to the backend when one exists and otherwise does nothing, so
     * messages logged before init are lost rather than queued.
     */
    public static void debug(String tag, String msg) {
        if (backend != null) {
            backend.logVerbose(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable exception) {
        if (backend != null) {
            backend.logVerboseWithTrace(tag, msg, exception);
        }
    }

    public static void enable() {
        // Under the lock, so a call while init builds the backend is not lost.
        synchronized (lock) {
            if (backend != null) {
                backend.enableForceFlush();
            } else {
                pendingEnable = true;
            }
        }
    }

    public static void info(String tag, String msg) {
        if (backend != null) {
            backend.logDebug(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable exception) {
        if (backend != null) {
            backend.logDebugWithTrace(tag, msg, exception);
        }
    }

    public static void error(String tag, String msg) {
        if (backend != null) {
            backend.logError(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable exception) {
        if (backend != null) {
            backend.logErrorWithTrace(tag, msg, exception);
        }
    }

    public static void warn(String tag, String msg) {
        if (backend != null) {
            backend.logInfo(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable exception) {
        if (backend != null) {
            backend.logInfoWithTrace(tag, msg, exception);
        }
    }

    /**
     * Hands options and request to the backend's upload; like the log methods, it does nothing
     * before init.
     */
    public static void writeLog(LogOptions options, LogRequest request) {
        if (backend != null) {
            backend.upload(options, request);
        }
    }

    /**
     * 初始化日志，只能初始化一次，反复初始化会被忽略.
     *
     * @param config 配置参数不能为null
     * @throws NullPointerException LogConfig参数null
     */
    public static void init(LogConfig config) throws NullPointerException {
        if (config == null) {
            throw new NullPointerException(decode(0, 19, 3611));
        }

        // Double-checked: the outer test skips the lock after the first init, and the inner test
        // under the lock turns a second concurrent init into a no-op whose config is ignored.
        if (backend == null) {
            synchronized (lock) {
                if (backend == null) {
                    LogBackend created = new com.ixtavio.cmn.an.logan.backend.LoganLogger();
                    // Force flush is switched on before created.init(config) runs.
                    if (pendingEnable) {
                        created.enableForceFlush();
                    }
                    created.init(config);
                    // The volatile write comes after created.init returns, which publishes a ready
                    // backend to threads that read the field without the lock.
                    backend = created;
                }
            }
        }
    }

    /**
     * Builds end - start chars, each the XOR of a table entry with key cast to char; a range past
     * the table end throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

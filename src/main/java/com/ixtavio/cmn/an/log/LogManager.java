/*
 * Provides static entry points that format a message, pass it to the configured Logger and can
 * append it to a file. The configuration is set once, either through init or lazily by ensureInit
 * with a disabled default. Both paths use double-checked locking on lock and also record whether a
 * switch file on external storage exists and is empty. Each level method runs ensureInit, checks
 * isLogEnabled, prefixes the message through formatMessage and calls the logger. When file logging
 * is on, it then calls writeLog with a one-character level string. writeLog runs writeToFile on a
 * single-thread executor when asyncEnabled is set, and inline otherwise.
 */
package com.ixtavio.cmn.an.log;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ixtavio.cmn.an.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志管理类。
 * <p>
 * 作用为:
 * <pre>
 * 输出日志，并可将日志存入文件。
 * </pre>
 */
public final class LogManager {
    /**
     * 日志的相关配置信息。
     */
    private static volatile LogConfig config;

    /**
     * 保存在全局中的日志目录。
     */
    private static volatile String logDir;

    /**
     * Each decode call in this class reads a slice of this array, for paths, separators, level
     * letters, formats and the mounted state string.
     */
    private static short[] encodedChars = {3904, 3853, 3843, 3840, 3889, 3842, 3841, 3849, 4278, 4280, 4283, 4234, 4281, 4282, 4274, 4347, 4273, 4256, 4280, 4261, 670, 665, 670, 643, 679, 662, 645, 662, 666, 644, 727, 670, 644, 727, 665, 642, 667, 667, 729, 4152, 8546, 9691, 9637, 9715, 9693, 9691, 9637, 9715, 9693, 9691, 9637, 9715, 9693, 9637, 9715, 6309, 8450, 6408, 4818, 3059, 2828, 5131, 7106, 3526, 3467, 3461, 3462, 3511, 3460, 3463, 3471, 451, 393, 392, 399, 408, 394, 4465, 4479, 4476, 4429, 4478, 4477, 4469, 5511, 5533, 5542, 5511, 5514, 5515, 5546, 5515, 5516, 5531, 5513, 5537, 5534, 5515, 5504, 5587, 6042, 9391, 9385, 2154, 2156, 6061, 5853, 5818, 6009, 6007, 6004, 5957, 6006, 6005, 6013, 8896, 8898, 8920, 8899, 8921, 8904, 8905, 190, 190, 190, 190, 234, 138, 138, 234, 163, 163, 231, 143, 143, 253, 170, 170, 253, 180, 180, 253, 148, 148, 148};

    /**
     * Uses the same XOR scheme as LogConfig.decode: start is inclusive, end is exclusive, and the
     * key is applied to each element.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char) (LogManager.encodedChars[start + j] ^ key);
        }
        return new String(chars);
    }

    /**
     * 同步锁。
     */
    private static final byte[] lock = new byte[0];

    /**
     * 执行器。
     */
    private static volatile ExecutorService executor = null;
    /**
     * 是否使用全局日志目录。
     */
    private static volatile boolean useGlobalDir = false;
    /**
     * 日志文件是不是为空。
     */
    private static volatile boolean logFileEmpty = false;

    /**
     * 初始化日志。
     *
     * @param cfg 配置
     * @throws NullPointerException 配置为空时
     */
    public static void init(LogConfig cfg) throws NullPointerException {
        // The null check comes before the fast path, so a null configuration always throws, even
        // after initialization.
        if (cfg == null) {
            throw new NullPointerException(decode(20, 39, 759));
        }
        // The first configuration wins and later init calls are ignored. If any logging method
        // runs before init, ensureInit installs the default and the later init does nothing.
        if (config != null) {
            return;
        }
        synchronized (lock) {
            if (config != null) {
                return;
            }
            // logFileEmpty is set before the volatile config is written. A thread that sees a
            // non-null config therefore also sees this value.
            logFileEmpty = isLogFileEmpty();
            config = cfg;
        }
    }

    /**
     * 检查外部存储中的日志开关文件是否存在且为空。
     *
     * @return 是否存在且为空
     */
    private static boolean isLogFileEmpty() {
        // Stays false when the file is missing or any exception occurs, such as a failure to reach
        // storage.
        boolean result = false;
        try {
            // The path is the external storage root followed by two decoded segments.
            result = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + decode(63, 71, 3560) + File.separator + decode(71, 77, 493)).exists();
            if (result) {
                // Only a file that exists and has zero length gives true. A file with any content
                // gives false.
                result = (0 == new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + decode(63, 71, 3560) + File.separator + decode(71, 77, 493)).length());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes the result through Android's Log directly, whatever the configuration says.
        Log.d(decode(77, 84, 4370), decode(84, 100, 5614) + result);
        return result;
    }

    /**
     * 初始化配置。
     */
    private static void ensureInit() {
        if (config != null) {
            return;
        }
        synchronized (lock) {
            if (config == null) {
                logFileEmpty = isLogFileEmpty();
                // The default has enabled false and file logging off. Output then depends only on
                // useGlobalDir or on an empty switch file.
                config = new LogConfig.Builder()
                    .setTag(decode(108, 115, 5914))
                    .setEnabled(false)
                    .disableFileLog()
                    .setLogDir(getLogDir())
                    .enableAsync()
                    .setLogger(new AndroidLogger())
                    .build();
            }
        }

    }

    /**
     * 获取线程池。
     *
     * @return ExecutorService实例
     */
    private static ExecutorService getExecutor() {
        // The executor is created on first use and locks LogManager.class, a different monitor
        // from lock.
        if (executor == null) {
            synchronized (LogManager.class) {
                if (executor == null) {
                    // A single worker thread runs file writes one at a time, in the order they are
                    // submitted.
                    executor = Executors.newSingleThreadExecutor(new LogThreadFactory());
                }
            }
        }
        return executor;
    }

    /**
     * 格式化日志。
     *
     * @param msg 日志
     * @param tag 标签
     * @return 格式化后的日志
     */
    private static String formatMessage(String tag, String msg) {
        // The caller's tag is placed inside the message text together with the process id, thread
        // name and thread id. The Logger itself always receives config.tag.
        return decode(100, 101, 6081) + tag + decode(101, 103, 9458) + android.os.Process.myPid() + decode(103, 105, 2103) + Thread.currentThread().getName() + decode(105, 106, 6039) + Thread.currentThread().getId() + decode(106, 108, 5760) + msg;
    }

    /**
     * 获得日志目录。
     *
     * @return 日志目录，外部存储未挂载时为空字符串
     */
    public static String getLogDir() {
        String file = "";

        if (isExternalStorageMounted()) {
            // This is built only when storage reports mounted. Otherwise the empty string is
            // returned, which callers treat as having no directory.
            file = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + decode(0, 8, 3950) + File.separator + decode(8, 20, 4309);
        }

        return file;

    }

    /**
     * 文件日志是否允许输出。
     *
     * @return 是否允许输出
     */
    private static boolean isFileLogEnabled() {
        // File output needs fileEnabled together with a non-empty logDir, or useGlobalDir alone.
        return (config != null && config.fileEnabled && !StringUtils.isEmpty(config.logDir)) || useGlobalDir;
    }

    /**
     * error日志输出。
     *
     * @param tag 标签
     * @param msg 输出信息
     */
    public static void error(String tag, String msg) {
        // ensureInit guarantees that config is non-null, so the config.logger access below cannot
        // fail on config.
        ensureInit();
        if (!isLogEnabled()) {
            return;
        }
        msg = formatMessage(tag, msg);
        if (config.logger != null) {
            config.logger.error(config.tag, msg);
        }
        if (!isFileLogEnabled()) {
            return;
        }
        // useGlobalDir selects the static logDir over config.logDir. Each branch passes its own
        // decoded one-character level.
        if (useGlobalDir) {
            writeLog(logDir, decode(61, 62, 5198), config.tag, msg, null);
        } else {
            writeLog(config.logDir, decode(62, 63, 7047), config.tag, msg, null);
        }
    }

    /**
     * 格式化后的当前时间。
     *
     * @return 格式化后的当前时间
     */
    private static String formatTimestamp() {
        String result = "";
        try {
            // A new SimpleDateFormat is made on each call. That class is not thread-safe, and it
            // is used from both caller threads and the executor thread.
            final SimpleDateFormat format = new SimpleDateFormat(decode(122, 145, 199));
            result = format.format(new Date());
        } catch (Exception e) {
            // When formatting fails, the stack trace is printed and an empty timestamp is
            // returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * warn日志输出。
     *
     * @param msg 信息
     * @param tag 标签
     */
    public static void warn(String tag, String msg) {
        ensureInit();
        if (!isLogEnabled()) {
            return;
        }
        msg = formatMessage(tag, msg);
        if (config.logger != null) {
            config.logger.warn(config.tag, msg);
        }
        if (!isFileLogEnabled()) {
            return;
        }
        if (useGlobalDir) {
            writeLog(logDir, decode(57, 58, 6495), config.tag, msg, null);
        } else {
            writeLog(config.logDir, decode(58, 59, 4741), config.tag, msg, null);
        }
    }

    /**
     * 是否是日志输出状态。
     *
     * @return config存在并且日志输出状态打开，或者使用全局目录，或者日志文件为空
     */
    public static boolean isLogEnabled() {
        // An empty switch file or useGlobalDir turns output on even when config.enabled is false.
        return (config != null && config.enabled) || useGlobalDir || logFileEmpty;
    }

    /**
     * debug日志输出
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void debug(String tag, String msg) {
        ensureInit();
        if (!isLogEnabled()) {
            return;
        }

        msg = formatMessage(tag, msg);
        if (config.logger != null) {
            config.logger.debug(config.tag, msg);
        }
        if (!isFileLogEnabled()) {
            return;
        }
        if (useGlobalDir) {
            writeLog(logDir, decode(39, 40, 4220), config.tag, msg, null);
        } else {
            writeLog(config.logDir, decode(40, 41, 8486), config.tag, msg, null);
        }
    }

    /**
     * warn日志输出。
     *
     * @param throwable 异常
     * @param msg       信息
     * @param tag       标签
     */
    public static void warn(String tag, String msg, Throwable throwable) {
        ensureInit();
        if (!isLogEnabled()) {
            return;
        }
        msg = formatMessage(tag, msg);
        if (config.logger != null) {
            config.logger.warn(config.tag, msg, throwable);
        }
        if (!isFileLogEnabled()) {
            return;
        }
        if (useGlobalDir) {
            writeLog(logDir, decode(59, 60, 2980), config.tag, msg, throwable);
        } else {
            writeLog(config.logDir, decode(60, 61, 2907), config.tag, msg, throwable);
        }
    }

    /**
     * debug日志输出。
     *
     * @param throwable 异常
     * @param msg       信息
     * @param tag       标签
     */
    public static void debug(String tag, String msg, Throwable throwable) {
        ensureInit();
        if (!isLogEnabled()) {
            return;
        }
        msg = formatMessage(tag, msg);
        if (config.logger != null) {
            config.logger.debug(config.tag, msg, throwable);
        }
        if (!isFileLogEnabled()) {
            return;
        }
        if (useGlobalDir) {
            writeLog(logDir, decode(55, 56, 6369), config.tag, msg, throwable);
        } else {
            writeLog(config.logDir, decode(56, 57, 8518), config.tag, msg, throwable);
        }
    }

    /**
     * 输出日志到文件。
     *
     * @param filePath  文件路径
     * @param level     日志等级
     * @param tag       tag
     * @param msg       日志内容
     * @param throwable 异常
     */
    private static void writeLog(final String filePath, final String level, final String tag, final String msg, final Throwable throwable) {
        // A blank path, level or tag drops the entry before any thread work is queued.
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(level) || StringUtils.isEmpty(tag)) {
            return;
        }
        if (config != null && config.asyncEnabled) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // formatTimestamp() runs inside the task, so queued entries carry the time
                    // they are written, not the time they were logged.
                    writeToFile(filePath, decode(0, 14, -26061), throwable, formatTimestamp(), level, tag, msg);
                }

                // The anonymous Runnable has its own array and decode, so decode in this block
                // resolves to these members and not to LogManager's.
                private final short[] encodedChars = {-26008, -26090, -26048, -26002, -26008, -26090, -26048, -26002, -26008, -26090, -26048, -26002, -26090, -26048};

                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int j = 0; j < end - start; j++) {
                        chars[j] = (char) (encodedChars[start + j] ^ key);
                    }
                    return new String(chars);
                }
            });
        } else {
            // The inline path formats with a 14-character slice of the class array and stamps the
            // time at the moment of the call.
            writeToFile(filePath, decode(41, 55, 9600), throwable, formatTimestamp(), level, tag, msg);
        }
    }

    /**
     * 写入文件。
     *
     * @param filePath  文件路径
     * @param format    格式
     * @param throwable 异常
     * @param args      参数
     */
    @SuppressWarnings("CallToPrintStackTrace")
    private static void writeToFile(String filePath, String format, Throwable throwable, Object... args) {
        // On Android 10 and later, writing stops unless the app runs in legacy external storage
        // mode.
        if (!isExternalStorageMounted0()) {
            return;
        }

        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(format) || args == null) {
            return;
        }

        File file = null;
        try {
            // A missing file is created after its parent directories. A failed mkdirs or
            // createNewFile drops the entry.
            file = new File(filePath);
            if (!file.exists()) {
                final File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    if (!parent.mkdirs()) {
                        return;
                    }
                }
                if (!file.createNewFile()) {
                    return;
                }
            }
        } catch (IOException e) {
            // After an IOException, the stack trace is printed and the code still goes on to open
            // the stream.
            e.printStackTrace();
        }
        PrintStream pStream = null;
        try {
            // Opens the file in append mode with autoflush on, so each entry adds to the end of
            // the file.
            pStream = new PrintStream(new FileOutputStream(file, true), true);
            // The arguments are timestamp, level, tag and message, in the order writeLog passes
            // them.
            pStream.printf(format, args);
            pStream.println();
            if (throwable != null) {
                // Any stack trace goes below the message line and is followed by a blank line.
                throwable.printStackTrace(pStream);
                pStream.println();
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (pStream != null) {
                // Closing in finally releases the file handle even when printing throws.
                pStream.close();
            }
        }
    }

    /**
     * sd卡是否挂载。
     *
     * @return 是否挂载
     */
    private static boolean isExternalStorageMounted() {
        boolean result = false;
        try {
            // Compares the storage state with a decoded constant. Any exception leaves the result
            // false.
            result = Environment.getExternalStorageState().equals(decode(115, 122, 8877));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 是否可直接访问外部存储（低于Android 10或使用旧版存储模式）。
     *
     * @return 是否可直接访问
     */
    private static boolean isExternalStorageMounted0() {
        // Direct file access is assumed below API 29, or when the legacy storage flag is set.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }
}

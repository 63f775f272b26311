/*
 * Routes tagged messages to android.util.Log and drops any whose priority is below a configurable
 * threshold. Each method except verbose passes its tag through buildTag, which adds either the
 * prefix set by setTag or a built-in prefix. The level and the prefix are static, so one setting
 * applies to every caller.
 */
package com.ss.android.socialbase.downloader.logging;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {
    private static LogSink sink;
    /**
     * Minimum priority that reaches Log, compared against Log's priority numbers (2 for verbose up
     * to 6 for error). The default of 4 lets info, warn and error through and drops debug and
     * verbose.
     */
    private static int level = 4;
    /**
     * Volatile, so a prefix set by setTag on one thread is seen by loggers on other threads; null
     * means the built-in prefix is used.
     */
    private static volatile String tagPrefix;
    private static short[] encodedStrings = {3751, 3724, 3732, 3725, 3727, 3724, 3714, 3719, 3718, 3729, 3759, 3724, 3716, 3716, 3718, 3729, 4515, 4488, 4496, 4489, 4491, 4488, 4486, 4483, 4482, 4501, 4554, 3144, 3171, 3195, 3170, 3168, 3171, 3181, 3176, 3177, 3198, 3136, 3171, 3179, 3179, 3177, 3198};

    public static abstract class LogSink {
    }

    public static void error(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= 6) {
            Log.e(buildTag(tag), msg);
        }
        if (sink != null) {
            buildTag(tag);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (level <= 6) {
            Log.e(buildTag(tag), msg, tr);
        }
        if (sink != null) {
            buildTag(tag);
        }
    }

    public static void debug(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= 3) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= 5) {
            Log.w(buildTag(tag), msg);
        }
        if (sink != null) {
            buildTag(tag);
        }
    }

    public static void info(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (level <= 4) {
            Log.i(buildTag(tag), msg);
        }
        if (sink != null) {
            buildTag(tag);
        }
    }

    public static void setTag(String prefix) {
        tagPrefix = prefix;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * A non-empty tag gets the setTag prefix, or the built-in prefix when none is set; a null or
     * empty tag is replaced by a fixed default tag.
     */
    private static String buildTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tagPrefix != null) {
                return tagPrefix + tag;
            }
            return decryptString(16, 27, 4583) + String.valueOf(tag);
        }
        return decryptString(27, 43, 3084);
    }

    public static void debugDefault(String msg) {
        debug(decryptString(0, 16, 3811), msg);
    }

    /**
     * Skips buildTag, so the tag is logged exactly as passed, with no prefix.
     */
    public static void verbose(String tag, String msg) {
        if (level <= 2) {
            Log.v(tag, msg);
        }
    }

    /**
     * True at level 3 or lower, matching the threshold that debug checks before logging.
     */
    public static boolean isDebugEnabled() {
        return level <= 3;
    }

    // Decodes the XOR-encoded slice [start, end) of the string table.
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (key ^ encodedStrings[start + k]);
        }
        return new String(chars);
    }
}

/*
 * Static logging helpers that write to the Android log under a configurable tag, and do nothing
 * unless enabled is set. Each public method maps to an integer level that log turns into the
 * matching android.util.Log call, formatting arguments with Locale.US; the stack-trace variants
 * first turn a Throwable into text. Every method returns whether a line was actually written, so
 * callers can fall back to their own output when it returns false.
 */
package com.tencent.bugly.database;

import android.util.Log;

import com.tencent.bugly.a.BuglyUtils;

import java.util.Locale;

public final class Logger {
    /**
     * While false, every method here returns false without logging.
     */
    public static boolean enabled = false;
    public static String tag = "CrashReport";
    private static String infoTag = "CrashReportInfo";
    
    /**
     * The message is wrapped in a decoded two-argument template together with the caller's simple
     * class name before normal formatting.
     */
    public static boolean infoFrom(Class<?> fromClass, String log, Object... objs) {
        return log(0, String.format(Locale.US, decode(4, 11, 8416), fromClass.getSimpleName(), log), objs);
    }
    
    public static boolean debugFrom(Class<?> fromClass, String log, Object... objs) {
        return log(1, String.format(Locale.US, decode(11, 18, 9771), fromClass.getSimpleName(), log), objs);
    }
    
    public static boolean info(String log, Object... objs) {
        return log(0, log, objs);
    }
    
    /**
     * Level 5 is the only one written under infoTag instead of tag.
     */
    public static boolean infoCrashInfo(String log, Object... objs) {
        return log(5, log, objs);
    }
    
    public static boolean debug(String log, Object... objs) {
        return log(1, log, objs);
    }
    
    public static boolean warn(String log, Object... objs) {
        return log(2, log, objs);
    }
    
    public static boolean error(String log, Object... objs) {
        return log(3, log, objs);
    }
    
    public static boolean warnWithStack(Throwable msg) {
        if (!enabled) {
            return false;
        }
        return Logger.warn(BuglyUtils.getStackTraceString(msg), new Object[0]);
    }
    
    public static boolean errorWithStack(Throwable msg) {
        if (!enabled) {
            return false;
        }
        return Logger.error(BuglyUtils.getStackTraceString(msg), new Object[0]);
    }
    
    /**
     * A null message is replaced by a fixed decoded text, and format arguments are applied only
     * when some are given, so a message with no arguments is logged as is. Any level outside 0, 1,
     * 2, 3 and 5 writes nothing and returns false.
     */
    private static boolean log(int level, String msg, Object... objs) {
        if (!enabled) {
            return false;
        }
        if (msg == null) {
            msg = decode(0, 4, 6522);
        } else if (objs != null && objs.length != 0) {
            msg = String.format(Locale.US, msg, objs);
        }
        switch (level) {
            case 0:
                Log.i(tag, msg);
                break;
            case 1:
                Log.d(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            case 3:
                Log.e(tag, msg);
                break;
            case 5:
                Log.i(infoTag, msg);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Same XOR slice scheme as HttpSender.decode, over this class's own table.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i4 + i] ^ i3);
        }
        return new String(cArr);
    }
    
    private static short[] encodedStrings = {6420, 6415, 6422, 6422, 8379, 8389, 8339, 8381, 8384, 8389, 8339, 9840, 9742, 9816,
            9846, 9739, 9742, 9816};
}

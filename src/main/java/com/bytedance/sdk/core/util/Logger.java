/*
 * Debug logging that is off by default: setLevel(DEBUG) makes debug write to the Android log, and
 * NONE silences it again.
 */
package com.bytedance.sdk.core.util;

import android.util.Log;

public class Logger {
    public enum Level {
        DEBUG, NONE
    }

    /**
     * volatile so a level set on one thread takes effect on all threads.
     */
    private static volatile Level level = Level.NONE;

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void debug(String tag, String msg) {
        if (level == Level.DEBUG) {
            Log.d(tag, msg);
        }
    }
}

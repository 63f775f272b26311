/*
 * Writes log lines only in debug mode: each method reads the debug flag from the CrashGlobals
 * parameter cache at call time and logs nothing when it is off. Tags and fixed messages are
 * rebuilt by decode, so the two Throwable methods log a constant message with the throwable
 * attached.
 */
package com.bytedance.tea.crash.device2;

import android.util.Log;

import com.bytedance.tea.crash.CrashGlobals;

public final class Logger {


    public static void logInfo(String msg) {
        if (CrashGlobals.getParamCache().isDebug()) {
            Log.i(decode(0, 4, 5097), msg);
        }
    }

    public static void logError(Throwable tr) {
        if (CrashGlobals.getParamCache().isDebug()) {
            Log.e(decode(4, 8, 5247), decode(8, 24, 1785), tr);
        }
    }

    public static void logWarning(Throwable tr) {
        if (CrashGlobals.getParamCache().isDebug()) {
            Log.w(decode(24, 28, 8390), decode(28, 44, 2734), tr);
        }
    }

    private static short[] strings = {
            4999, 5017, 5021, 4993, 5137, 5135, 5131, 5143, 1719, 1705, 1709, 1713, 1753, 1722, 1688, 1677, 1690, 1681, 1753, 1724, 1675, 1675, 1686, 1675,
            8360, 8374, 8370, 8366, 2784, 2814, 2810, 2790, 2702, 2797, 2767, 2778, 2765, 2758, 2702, 2795, 2780, 2780, 2753, 2780
    };
    /**
     * Returns entries start to end-1, each XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}

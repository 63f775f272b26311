/*
 * Logs an error message with its throwable's stack trace under the tag NetLogger.
 */
package com.bytedance.sdk.core.net;

import android.util.Log;

public class NetLogger {
    public static void error(Throwable e, String msg) {
        Log.e("NetLogger", msg, e);
    }
}

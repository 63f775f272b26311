/*
 * Writes error and warning messages to the Android log under the tag ErrorReporter.
 */
package com.bytedance.sdk.core.net;

import android.util.Log;

public class ErrorReporter {
    public static void logError(String msg) {
        Log.e("ErrorReporter", msg);
    }

    public static void logWarning(String msg) {
        Log.w("ErrorReporter", msg);
    }
}

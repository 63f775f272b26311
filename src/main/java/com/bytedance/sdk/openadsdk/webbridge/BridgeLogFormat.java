/*
 * Builds log strings for bridge messages and errors from text pieces decoded out of one shared XOR
 * table. A static verbose flag, set through setVerbose, changes how formatMessage renders its
 * input.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.text.TextUtils;

import androidx.annotation.Nullable;

class BridgeLogFormat {
    private static boolean verboseLogging = false;
    private static short[] encoded = {3195, 3106, 3171, 3183, 3172, 3173, 3106, 3130, 3121, 3197, 7596, 7669, 7604,
            7608, 7603, 7602, 7669, 7661, 7654, 7675, 7669, 7560, 7560, 7603, 7606, 7587, 7606, 7669, 7661, 9971, 496,
            5785, 95, 6, 71, 75, 64, 65, 6, 30, 1738};

    /**
     * A null or empty msg returns a fixed decoded string. Otherwise the whole msg follows a
     * decoded prefix. With verbose on and at least two chars, the text between the first and last
     * char is added inside a second decoded wrapper; for example "[ab]" adds "ab". In every other
     * case a different decoded suffix is added.
     */
    static String formatMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return decode(0, 10, 3072);
        }

        String message = "";
        if (verboseLogging && msg.length() > 1) {
            message = msg.substring(1, msg.length() - 1);
        }
        String content = decode(10, 29, 7639) + msg;
        if (!message.isEmpty()) {
            content += decode(29, 30, 9951) + message + decode(30, 31, 397);
        } else {
            content += decode(31, 32, 5860);
        }
        return content;
    }

    static String blank() {
        return "";
    }

    static String formatError(@Nullable Throwable e) {
        // Null or any throwable other than BridgeException reports code 0.
        return decode(32, 40, 36) + (e instanceof BridgeException ? ((BridgeException) e).code : 0) + decode(40, 41, 1719);
    }

    static void setVerbose(boolean verbose) {
        verboseLogging = verbose;
    }

    // XOR-decodes the slice [start, end) of encoded with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

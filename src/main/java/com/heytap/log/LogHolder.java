/*
 * Keeps one shared logger holder for the process. getLogger returns a custom logger when one is
 * set and otherwise falls back to a built-in logger. The built-in logger joins every entry of a
 * map into one string and writes it to the Android error log.
 */
package com.heytap.log;

import android.util.Log;

import com.heytap.sdk.core.Sdk.Logger;

import java.util.Map;

/**
 * Description：Logger
 */
public final class LogHolder {

    private static LogHolder instance = new LogHolder();

    private Logger customLogger = null;

    /**
     * Each entry is wrapped in three decoded fragments: one before the key, one between key and
     * value, and one after the value. A decoded header is put before the joined text, which is
     * then logged at error level under a decoded tag.
     */
    private Logger defaultLogger = new Logger() {
        private static short[] encoded = {9154, 6414, 6088, 5250, 5253, 5261, 5256, 5316, 5264, 5259, 5316,
                5271, 5264, 5253, 5264, 5342, 5055, 5026, 5048, 5049, 5032, 5055, 5010, 5054, 5049, 5036, 5049};

        @Override
        public final void log(Map<String, String> map) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String key : map.keySet()) {
                stringBuilder.append(decode(0, 1, 9113)).append(key).append(decode(1, 2, 6452)).append(map.get(key)).append(decode(2, 3, 6037));
            }
            String str = new StringBuilder(decode(3, 16, 5348)).append(stringBuilder.toString()).toString();
            Log.e(decode(16, 27, 5069), str);
        }

        // Decodes a XOR-encoded string from the encoded table
        private static String decode(final int start,final int end, final int num) {
            // The output length is end minus start, so decode(0, 1, ...) produces one char, taken
            // from table index 0 XOR num.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ num);
            }
            return new String(chars);
        }
    };

    public final Logger getLogger() {
        // The custom logger wins whenever it is non-null, so callers never receive null.
        return customLogger == null ? defaultLogger : customLogger;
    }

    private LogHolder() {
    }

    public static LogHolder getInstance() {
        return instance;
    }
}

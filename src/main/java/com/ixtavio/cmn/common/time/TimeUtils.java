/*
 * Formats the current time as local-time text with milliseconds.
 */
package com.ixtavio.cmn.common.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String getCurrentTime() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}

/*
 * Sends formatted messages to Android's Log at five levels, filtered by a minimum LogLevel and
 * optionally intercepted by a LogGuard. Each level method is static and takes the Logger as its
 * first argument. It drops the message when the logger's level comes after that method's level in
 * LogLevel order, asks the guard if one is set, and writes to Log only when there is no guard or
 * the guard returns false. tagFor builds the tag from the base tag and a sub-tag, and format
 * builds the text, folding a trailing Throwable argument into it.
 */
package com.heytap.cache;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public final class Logger {
    private static short[] ENCODED = {12072, 12061, 12044, 12084, 12040, 12040, 12044, 5592, 5595, 5587, 5624, 5585, 5570,
            5585, 5592, 6574, 6587, 6589, 6538, 6568, 6591, 6588, 6579, 6562, 8553, 8538, 8538, 8521, 8529, 8539, 8454,
            8523, 8519, 8536, 8529, 8551, 8526, 8448, 8519, 8522, 8514, 8452, 8456, 8519, 8522, 8514, 8454, 8539, 8513,
            8530, 8525, 8456, 8453, 8456, 8473, 8449, 9573, 9542, 9546, 9544, 9541, 9548, 9479, 9596, 9594, 3096, 3091,
            3076, 3091, 3164, 3102, 3091, 3100, 3093, 3164, 3105, 3078, 3072, 3099, 3100, 3093, 3164, 3092, 3101, 3072,
            3103, 3091, 3078, 3162, 3102, 3101, 3089, 3091, 3102, 3095, 3166, 3154, 3092, 3101, 3072, 3103, 3091, 3078,
            3166, 3154, 3160, 3091, 3072, 3093, 3073, 3163, 2195, 2195, 8952, 8941, 8939, 4859, 4850, 4847, 4848, 4860,
            4841, 5959, 5962, 5954, 1237, 1216, 1222, 2604, 2597, 2616, 2599, 2603, 2622, 3211, 3206, 3214, 5910, 5891,
            5893, 6910, 6903, 6890, 6901, 6905, 6892, 3674, 3671, 3679, 8297, 8316, 8314, 3120, 3129, 3108, 3131, 3127,
            3106, 2284, 2273, 2281, 9616, 9605, 9603, 9540, 9549, 9552, 9551, 9539, 9558, 9051, 9046, 9054, 549, 550,
            558, 513, 550, 550, 546, 281, 300, 317, 261, 313, 313, 317};
    public static final Companion INSTANCE;
    /**
     * The base tag used when a constructor mask sets bit 2.
     */
    private static String defaultTag;
    /**
     * Null until setGuard is called; while it is null, every message that passes the level check
     * is written.
     */
    private LogGuard guard;
    /**
     * Compared with compareTo, which for an enum follows declaration order, so levels declared
     * earlier let more messages through.
     */
    private LogLevel level;
    private final String tag;

    public final void setGuard(LogGuard guard) {
        Intrinsics.checkParameterIsNotNull(guard, decode(173, 180, 585));
        this.guard = guard;
    }

    /**
     * Mask bit 4 discards tr and bit 8 replaces args with an empty array, so callers can pass
     * placeholders for omitted arguments; for example, mask 12 logs msg with no throwable and no
     * formatting arguments.
     */
    public static final void debug(Logger logger, String tag2, String msg, Throwable tr, Object[] args, int mask) {
        Object[] args2;
        if ((mask & 4) != 0) {
            tr = null;
        }
        args2 = (mask & 8) != 0 ? new Object[0] : args;
        Intrinsics.checkParameterIsNotNull(tag2, decode(125, 128, 1185));
        Intrinsics.checkParameterIsNotNull(msg, decode(128, 134, 2634));
        Intrinsics.checkParameterIsNotNull(args2, decode(134, 137, 3300));
        // compareTo at or below zero means the logger's level is DEBUG or is declared before it.
        if (logger.level.compareTo(LogLevel.DEBUG) <= 0) {
            LogGuard guard2 = logger.guard;
            Boolean handled = null;
            if (guard2 != null) {
                logger.tagFor(tag2);
                Arrays.copyOf(args2, args2.length);
                // debug() takes no arguments, so the guard's answer cannot depend on the tag, the
                // message or the arguments.
                handled = guard2.debug();
            }
            // handled is null only when no guard is set; a guard that returns true suppresses the
            // Log call.
            if (handled == null || Intrinsics.areEqual(handled, false)) {
                // Only debug and error pass real arguments to format, so only their messages get
                // placeholders filled and a trailing Throwable argument appended as a stack trace,
                // in addition to tr.
                Log.d(logger.tagFor(tag2), format(msg, Arrays.copyOf(args2, args2.length)), tr);
            }
        }
    }

    public static final void error(Logger logger, String tag2, String msg, Throwable tr, Object[] args, int mask) {
        Object[] args2;
        if ((mask & 4) != 0) {
            tr = null;
        }
        args2 = (mask & 8) != 0 ? new Object[0] : args;
        Intrinsics.checkParameterIsNotNull(tag2, decode(149, 152, 8221));
        Intrinsics.checkParameterIsNotNull(msg, decode(152, 158, 3158));
        Intrinsics.checkParameterIsNotNull(args2, decode(158, 161, 2179));
        // Same flow as debug, with the ERROR threshold and Log.e.
        if (logger.level.compareTo(LogLevel.ERROR) <= 0) {
            LogGuard guard2 = logger.guard;
            Boolean handled = null;
            if (guard2 != null) {
                logger.tagFor(tag2);
                Arrays.copyOf(args2, args2.length);
                handled = guard2.error();
            }
            if (handled == null || Intrinsics.areEqual(handled, false)) {
                Log.e(logger.tagFor(tag2), format(msg, Arrays.copyOf(args2, args2.length)), tr);
            }
        }
    }

    /**
     * Example: with base tag "App", the sub-tag "net" gives "App.net", while a null or empty
     * sub-tag gives "App".
     */
    private final String tagFor(String subTag) {
        CharSequence charSequence = subTag;
        if (charSequence == null || charSequence.length() == 0) {
            return this.tag;
        }
        return this.tag + "." + subTag;
    }

    /**
     * Takes no arguments or throwable, so format returns msg unchanged and Log.v receives a null
     * throwable.
     */
    public static final void verbose(Logger logger, String tag2, String msg) {
        Object[] args2 = new Object[0];
        Intrinsics.checkParameterIsNotNull(tag2, decode(113, 116, 8844));
        Intrinsics.checkParameterIsNotNull(msg, decode(116, 122, 4765));
        Intrinsics.checkParameterIsNotNull(args2, decode(122, 125, 5928));
        if (logger.level.compareTo(LogLevel.VERBOSE) <= 0) {
            LogGuard guard2 = logger.guard;
            Boolean handled = null;
            if (guard2 != null) {
                logger.tagFor(tag2);
                Arrays.copyOf(args2, 0);
                handled = guard2.verbose();
            }
            if (handled == null || Intrinsics.areEqual(handled, false)) {
                Log.v(logger.tagFor(tag2), format(msg, Arrays.copyOf(args2, args2.length)), null);
            }
        }
    }

    /**
     * Same fixed empty-argument path as verbose, writing with Log.w when the level allows WARN.
     */
    public static final void warn(Logger logger, String tag2, String msg) {
        Object[] args2 = new Object[0];
        Intrinsics.checkParameterIsNotNull(tag2, decode(161, 164, 9700));
        Intrinsics.checkParameterIsNotNull(msg, decode(164, 170, 9506));
        Intrinsics.checkParameterIsNotNull(args2, decode(170, 173, 9012));
        if (logger.level.compareTo(LogLevel.WARN) <= 0) {
            LogGuard guard2 = logger.guard;
            Boolean handled = null;
            if (guard2 != null) {
                logger.tagFor(tag2);
                Arrays.copyOf(args2, 0);
                handled = guard2.warn();
            }
            if (handled == null || Intrinsics.areEqual(handled, false)) {
                Log.w(logger.tagFor(tag2), format(msg, Arrays.copyOf(args2, args2.length)), null);
            }
        }
    }

    /**
     * Mask bit 1 replaces level2 with WARN and bit 2 replaces tag2 with defaultTag; the
     * no-argument constructor passes 3, so both defaults apply.
     */
    public Logger(LogLevel level2, String tag2, int mask) {
        this((mask & 1) != 0 ? LogLevel.WARN : level2, (mask & 2) != 0 ? defaultTag : tag2);
    }

    public Logger(LogLevel level2, String tag2) {
        Intrinsics.checkParameterIsNotNull(level2, decode(7, 15, 5556));
        Intrinsics.checkParameterIsNotNull(tag2, decode(15, 24, 6618));
        this.level = level2;
        this.tag = tag2;
    }

    /**
     * Treats a Throwable in the last argument as an attachment: it is removed before String.format
     * runs and its stack trace is appended after a decoded separator. For example, format("id %d",
     * 7, ex) formats "id 7" from the remaining argument and then appends ex's trace.
     */
    private static String format(String format, Object... args) {
        Object[] args2 = Arrays.copyOf(args, args.length);
        Throwable tr = null;
        if (args2 != null && args2.length != 0) {
            Object obj = args2[args2.length - 1];
            if (!(obj instanceof Throwable)) {
                obj = null;
            }
            Throwable th = (Throwable) obj;
            tr = th;
        }
        if (tr != null) {
            // Dropping the trailing Throwable keeps a format specifier from consuming it; if it
            // was the only argument, args becomes empty and the format string is left unformatted.
            Object[] copyOf = Arrays.copyOf(args, args.length - 1);
            Intrinsics.checkExpressionValueIsNotNull(copyOf, decode(24, 56, 8488));
            args = copyOf;
        }
        String message = format;
        if (args != null && args.length != 0 && format != null) {
            // Locale.US keeps the output independent of the device locale; any exception from
            // String.format, such as a mismatched specifier, falls back to the raw format string.
            try {
                Locale locale = Locale.US;
                Intrinsics.checkExpressionValueIsNotNull(locale, decode(56, 65, 9513));
                message = String.format(locale, format, Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(message, decode(65, 111, 3186));
            } catch (Throwable th2) {
                message = format;
            }
        }
        // Keeps the result non-null for Log even when the format string was null.
        if (message == null) {
            message = "";
        }
        if (tr != null) {
            return message + decode(111, 113, 2227) + Log.getStackTraceString(tr);
        }
        return message;
    }

    public Logger() {
        this((LogLevel) null, (String) null, 3);
    }

    /**
     * Same empty-argument path as verbose, at INFO with Log.i.
     */
    public static final void info(Logger logger, String tag2, String msg) {
        Object[] args2 = new Object[0];
        Intrinsics.checkParameterIsNotNull(tag2, decode(137, 140, 5986));
        Intrinsics.checkParameterIsNotNull(msg, decode(140, 146, 6808));
        Intrinsics.checkParameterIsNotNull(args2, decode(146, 149, 3637));
        if (logger.level.compareTo(LogLevel.INFO) <= 0) {
            LogGuard guard2 = logger.guard;
            Boolean handled = null;
            if (guard2 != null) {
                logger.tagFor(tag2);
                Arrays.copyOf(args2, 0);
                handled = guard2.info();
            }
            if (handled == null || Intrinsics.areEqual(handled, false)) {
                Log.i(logger.tagFor(tag2), format(msg, Arrays.copyOf(args2, args2.length)), null);
            }
        }
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Each method returns true to claim a message, so Logger skips its own Log call, or false to
     * let the message through.
     */
    public interface LogGuard {
        boolean verbose();

        boolean debug();

        boolean info();

        boolean warn();

        boolean error();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    static {
        defaultTag = decode(180, 187, 333);
        INSTANCE = new Companion((byte) 0);
        // This later assignment replaces the one above, so defaultTag ends up holding this slice
        // of ENCODED.
        defaultTag = decode(0, 7, 12156);
    }
}

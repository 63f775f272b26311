/*
 * Installs a crash filter with CrashReporter as soon as a CrashGuard is built, so crashes whose
 * stack trace passes through matching classes are claimed and tagged with the module version given
 * to the constructor. The filter is an anonymous inner class that reads that version back through
 * getModuleVersion2 on each call. The process-wide instance slot is kept apart from construction:
 * building a guard does not fill it, so getInstance returns null until setInstance is called.
 */
package com.heytap.nearx.cloudconfig.cache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;

import com.heytap.nearx.crash.CrashFilter;
import com.heytap.nearx.crash.CrashReporter;
import com.heytap.nearx.kv.KvProperties;

public final class CrashGuard {
    private static volatile CrashGuard instance;
    public static final Companion Companion = new Companion((byte) 0);
    private final Context context;
    private final String moduleVersion;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(byte b) {
            this();
        }
    }

    /**
     * Public entry that ignores the byte argument and delegates to the private constructor, so
     * callers outside the class can still build a guard.
     */
    public CrashGuard(Context context, String str, byte b) {
        this(context, str);
    }

    private CrashGuard(Context context, String str) {
        this.context = context;
        this.moduleVersion = str;
        // Runs on every construction and calls setCrashFilter on the reporter obtained for this
        // context and id; the context field is assigned first because it is passed in here.
        CrashReporter.getInstance(this.context, 20246L).setCrashFilter((CrashFilter) new CrashFilter() {
            private static short[] $ = new short[]{-11481, -11462, -11424, -11459, -11462, -11473, -11475, -11483, -11494, -11460, -11473, -11475, -11477, -15101, -15100, -15087, -15085, -15077, -10810, -10815, -10796, -10794, -10786, -10853, -10794, -10791, -10796, -10810, -10810, -10757, -10796, -10792, -10800, -4796, -4789, -4792, -4782, -4797, -4796, -4792, -4791, -4799, -4786, -4800};
            // Rebuilds a string from table entries i up to i2 (exclusive), XORing each with i3;
            // the null-check messages and the class-name needle below come from it.
            private static String $(int i, int i2, int i3) {
                char[] cArr = new char[(i2 - i)];
                for (int i4 = 0; i4 < i2 - i; i4++) {
                    cArr[i4] = (char) ($[i + i4] ^ i3);
                }
                return new String(cArr);
            }

            // Claims a crash when any frame of its stack trace belongs to a matching class
            @Override
            public final boolean filter(Thread thread, Throwable th) {
                // A null throwable is never claimed. The match is a case-sensitive substring test
                // on each frame's class name, and the loop stops at the first hit, so for a
                // 50-frame trace with a hit at index 3 only four frames are examined.
                if (th != null) {
                    StackTraceElement[] stackTrace = th.getStackTrace();
                    Intrinsics.checkExpressionValueIsNotNull(stackTrace, $(0, 13, -11442));
                    int i = 0;
                    int length = stackTrace.length;
                    while (i < length) {
                        StackTraceElement obj = stackTrace[i];
                        Intrinsics.checkExpressionValueIsNotNull(obj, $(13, 18, -14992));
                        String className = obj.getClassName();
                        Intrinsics.checkExpressionValueIsNotNull(className, $(18, 33, -10827));
                        if (!StringsKt.contains(className, $(33, 44, -4825), false)) {
                            i++;
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public final String getModuleVersion() {
                return CrashGuard.this.getModuleVersion2();
            }

            @Override
            public final KvProperties getKvProperties() {
                // No extra key-value properties are attached to claimed crashes.
                return null;
            }
        });
    }

    public final String getModuleVersion2() {
        return this.moduleVersion;
    }

    /**
     * Null until setInstance runs; the field is volatile so a guard stored on one thread is seen
     * by readers on others.
     */
    public static final CrashGuard getInstance() {
        return instance;
    }

    public static final void setInstance(CrashGuard crashGuard) {
        instance = crashGuard;
    }
}

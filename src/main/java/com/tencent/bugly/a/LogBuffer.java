/*
 * Keeps process-wide log state for crash reports, all in static fields. init runs once and records
 * the context, the process name, the pid and a path under the app's files directory. getLogBytes
 * returns zipped log text. When flag l is on, set through a(boolean), it first tries the text from
 * AppInfo's D; otherwise, or when that text is null, it joins the log file contents with the
 * in-memory builder e under lock n. Flag a switches off both init and getLogBytes.
 */
package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;

public final class LogBuffer {

    /**
     * When false, init does nothing and getLogBytes returns null.
     */
    public static boolean a = true;
    /**
     * Guards the reads of f and e inside getLogBytes.
     */
    private static final Object n = new Object();
    private static int c_3 = 5120;
    private static StringBuilder e;
    private static StringBuilder d;
    private static LogFile f;
    private static String j;
    private static String g;
    private static Context i;
    private static boolean k;
    private static boolean l;
    private static int m;
    private static String h;
    private static SimpleDateFormat b;
    private static short[] $ = new short[]{
            11904, 11904, 12000, 11945, 11945, 12013, 11909, 11909, 12023, 11936, 11936, 12023, 11966, 11966, 5285,
            5352, 5375, 5357, 5350, 5363, 5350, 5349, 5357, 5333, 8608, 6909, 6823, 6827, 6823, 8923, 8908, 8943, 8935,
            8917, 8948, 8937, 8940, 8925, 8864, 8919, 8936, 8933, 8948, 8936, 8933, 8946, 8864, 8931, 8929, 8942, 8864,
            8946, 8933, 8931, 8943, 8946, 8932, 8864, 8949, 8947, 8933, 8946, 8864, 8940, 8943, 8935, 8864, 8937, 8942,
            8948, 8943, 8864, 8942, 8929, 8948, 8937, 8950, 8933, 8890, 8864, 2172, 2155, 2120, 2112, 2162, 2131, 2126,
            2123, 2170, 2055, 2144, 2114, 2131, 2055, 2130, 2132, 2114, 2133, 2055, 2123, 2120, 2112, 2055, 2113, 2133,
            2120, 2122, 2055, 2121, 2118, 2131, 2126, 2129, 2114, 2057, 4385, 4406, 4373, 4381, 4399, 4366, 4371, 4374,
            4391, 4442, 4413, 4373, 4366, 4442, 4367, 4361, 4383, 4360, 4442, 4374, 4373, 4381, 4442, 4380, 4360, 4373,
            4375, 4442, 4372, 4379, 4366, 4371, 4364, 4383, 4416, 4442, 4447, 4382, 4442, 4376, 4355, 4366, 4383, 4361,
            1419, 1468, 1454, 1445, 1456, 1415, 1448, 1469, 1440, 1471, 1452, 1413, 1446, 1454, 1511, 1469, 1457, 1469,
            6407, 6448, 6434, 6441, 6460, 6409, 6442, 6434, 6507, 6449, 6461, 6449};

    static {
        try {
            // If creating the format fails, b stays null and the class still loads.
            b = new SimpleDateFormat($(0, 14, 11981));
        } catch (Throwable ignored) {
        }
    }

    public static synchronized void init(Context context) {
        // k is set even when the try body throws partway, so a failed init is never retried.
        if (!k && context != null && a) {
            try {
                e = new StringBuilder(0);
                d = new StringBuilder(0);
                i = context;
                com.tencent.bugly.crashreport.b.a.AppInfo info = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context);
                g = info.processName;
                // Because h is empty, the path in j has an empty segment between the process name
                // and the suffix.
                h = "";
                j = i.getFilesDir().getPath() + $(14, 24, 5258) + g + $(24, 25, 8703) + h + $(25, 29, 6867);
                m = android.os.Process.myPid();
            } catch (Throwable ignored) {
            }

            k = true;
        }
    }

    public static byte[] getLogBytes() {
        if (!a) {
            return null;
        } else {
            // If b() returns null, control falls through to the file-and-buffer path below.
            if (l) {
                Logger.info($(80, 115, 2087));
                String text = b();
                if (text != null) {
                    Logger.info($(115, 159, 4474), text.length());
                    return BuglyUtils.zipText(null, text, $(159, 177, 1481));
                }
            }

            StringBuilder builder = new StringBuilder();
            synchronized (n) {
                // The file is read only when f exists, is enabled, has a file and that file is
                // non-empty; the read is limited to 30 * 1024 = 30720.
                if (f != null && f.enabled && f.file != null && f.file.length() > 0L) {
                    builder.append(BuglyUtils.readText(f.file, 30 * 1024, true));
                }

                // e is null before init, so this check keeps the append from failing.
                if (e != null && e.length() > 0) {
                    builder.append(e.toString());
                }
            }

            return BuglyUtils.zipText(null, builder.toString(), $(177, 189, 6469));
        }
    }

    public static void a(boolean value) {
        Logger.info(new StringBuilder($(29, 80, 8832)).append(value).toString());
        // The new value takes effect on the next getLogBytes call.
        l = value;
    }

    private static String b() {
        try {
            com.tencent.bugly.crashreport.b.a.AppInfo info = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
            // D may be null. Any Throwable is passed to Logger.warnWithStack and also printed when
            // that call returns false; either way the method returns null.
            if (info != null && info.D != null) {
                return info.D.a();
            }
        } catch (Throwable t) {
            if (!Logger.warnWithStack(t)) {
                t.printStackTrace();
            }
        }

        return null;
    }

    // XOR-decodes the characters [start, end) of the table with the given key.
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) ($[start + index] ^ key);
        }

        return new String(chars);
    }

    /**
     * enabled and file are checked together before the file is read.
     */
    public static final class LogFile {
        private boolean enabled;
        private File file;
    }

}

/*
 * Finds the name of the current process, first from the ActivityManager's list of running
 * processes and, failing that, from a per-process file read by readProcessName. getProcessName
 * matches entries against Process.myPid() and takes the first one with a non-empty name; the file
 * fallback is trimmed and then accepted only under a package-name check. Exceptions on the way end
 * in null rather than a throw, so callers must handle a missing name.
 */
package com.heytap.nearx.cloudconfig.system;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class ProcessUtil {
    private static short[] $ = {4376, 4423, 4421, 4440, 4436, 4376, 2641, 2589, 2579, 2586, 2578, 2583, 2576, 2587, 2751, 2739, 2738, 2728, 2745, 2724, 2728, 1827, 1825, 1846, 1835, 1844, 1835, 1846, 1851, 195, 207, 206, 212, 197, 216, 212, 142, 208, 193, 195, 203, 193, 199, 197, 238, 193, 205, 197, 4646, 4669, 4644, 4644, 4712, 4651, 4649, 4646, 4646, 4647, 4668, 4712, 4650, 4653, 4712, 4651, 4649, 4667, 4668, 4712, 4668, 4647, 4712, 4646, 4647, 4646, 4709, 4646, 4669, 4644, 4644, 4712, 4668, 4657, 4664, 4653, 4712, 4649, 4646, 4652, 4666, 4647, 4641, 4652, 4710, 4649, 4664, 4664, 4710, 4617, 4651, 4668, 4641, 4670, 4641, 4668, 4657, 4613, 4649, 4646, 4649, 4655, 4653, 4666};
    public static final ProcessUtil INSTANCE = new ProcessUtil();

    /**
     * Rebuilds a string from table entries i up to i2 (exclusive), XORing each with i3; the file
     * path pieces and messages come from it.
     */
    private static String $(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private ProcessUtil() {
    }

    /**
     * Returns null when the service lookup or cast fails, when no running entry matches and the
     * fallback is empty, or when the fallback name lacks the package name.
     */
    public static String getProcessName(Context context) {
        Intrinsics.checkParameterIsNotNull(context, $(14, 21, 2780));
        try {
            Object systemService = context.getSystemService($(21, 29, 1858));
            // A null service skips to the TypeCastException below, which the catch turns into
            // null.
            if (systemService != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) systemService).getRunningAppProcesses();
                String str;
                // The list itself may be null; then the loop is skipped and only the file fallback
                // is tried.
                if (runningAppProcesses != null) {
                    int myPid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo next : runningAppProcesses) {
                        // Entries for other pids or with a null or empty name are passed over, so
                        // if two entries share this pid the first usable one wins.
                        if (next.pid == myPid && next.processName != null && next.processName.length() != 0) {
                            return next.processName;
                        }
                    }
                }
                // Falls back to the name read for the current pid, accepted only if it contains the package name
                str = readProcessName(Process.myPid());
                if (str == null || str.length() == 0) {
                    return null;
                }
                String str2 = $(29, 48, 160);
                CharSequence packageName = context.getPackageName();
                Intrinsics.checkExpressionValueIsNotNull(packageName, str2);
                // Case-sensitive containment, not equality: for package p, a read name such as
                // "p:worker" is returned, while a name without p gives null.
                if (StringsKt.contains(str, packageName, false)) {
                    return str;
                }
                return null;
            }
            throw new TypeCastException($(48, 112, 4680));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Builds the path from two table slices around the pid, reads only the first line and trims
     * it; returns null on any Exception, and the reader is closed on every exit path.
     */
    private static String readProcessName(int i) {
        BufferedReader bufferedReader = null;
        String str;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append($(0, 6, 4407));
            stringBuilder.append(i);
            stringBuilder.append($(6, 14, 2686));
            bufferedReader = new BufferedReader(new FileReader(stringBuilder.toString()));
            str = bufferedReader.readLine();
            // A null line from an empty file is returned as null unchanged, and an empty line is
            // returned as is.
            if (str != null && str.length() != 0) {
                // Trims characters up to ' ' from both ends
                CharSequence charSequence = str;
                int length = charSequence.length() - 1;
                int i2 = 0;
                boolean startFound = false;
                while (i2 <= length) {
                    int i4;
                    if (charSequence.charAt(!startFound ? i2 : length) <= ' ') {
                        i4 = 1;
                    } else {
                        i4 = 0;
                    }
                    if (!startFound) {
                        if (i4 == 0) {
                            startFound = true;
                        } else {
                            i2++;
                        }
                    } else if (i4 == 0) {
                        break;
                    } else {
                        length--;
                    }
                }
                str = charSequence.subSequence(i2, length + 1).toString();
            }
        } catch (Exception unused) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused2) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused3) {
                }
            }
            throw th;
        }
        // Reached only after a successful read, when bufferedReader is known to be non-null.
        try {
            bufferedReader.close();
        } catch (IOException unused4) {
        }
        return str;
    }
}

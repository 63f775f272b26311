/*
 * Builds a per-process preferences key from a caller-supplied name. The current process name is
 * found by matching this pid among the running app processes. The part after the first occurrence
 * of a fixed separator is passed through a regex replacement and appended as "prefix + name + _ +
 * suffix". When the process name is unknown, or the separator is missing or at index 0, the suffix
 * is empty and the key ends in "_".
 */
package com.heytap.nearx.http.detector.network;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils {
    private static short[] $ = {3503, 3501, 3514, 3495, 3512, 3495, 3514, 3511, 8687, 8692, 8685, 8685, 8609, 8674,
            8672, 8687, 8687, 8686, 8693, 8609, 8675, 8676, 8609, 8674, 8672, 8690, 8693, 8609, 8693, 8686, 8609, 8687,
            8686, 8687, 8620, 8687, 8692, 8685, 8685, 8609, 8693, 8696, 8689, 8676, 8609, 8672, 8687, 8677, 8691, 8686,
            8680, 8677, 8623, 8672, 8689, 8689, 8623, 8640, 8674, 8693, 8680, 8695, 8680, 8693, 8696, 8652, 8672, 8687,
            8672, 8678, 8676, 8691, 1694, 1682, 1683, 1673, 1688, 1669, 1673, 4747, 4762, 4762, 4771, 4750, 4793, 4767,
            4748, 4748, 4739, 4754, 5116, 1716, 1768, 1780, 1781, 1775, 1724, 1789, 1775, 1724, 1782, 1789, 1770, 1789,
            1714, 1776, 1789, 1778, 1787, 1714, 1743, 1768, 1774, 1781, 1778, 1787, 1717, 1714, 1775, 1769, 1790, 1775,
            1768, 1774, 1781, 1778, 1787, 1716, 1775, 1768, 1789, 1774, 1768, 1749, 1778, 1784, 1785, 1764, 1717, 7122,
            9212, 9427, 9416, 9425, 9425, 9373, 9438, 9436, 9427, 9427, 9426, 9417, 9373, 9439, 9432, 9373, 9438, 9436,
            9422, 9417, 9373, 9417, 9426, 9373, 9427, 9426, 9427, 9360, 9427, 9416, 9425, 9425, 9373, 9417, 9412, 9421,
            9432, 9373, 9431, 9436, 9419, 9436, 9363, 9425, 9436, 9427, 9434, 9363, 9454, 9417, 9423, 9428, 9427, 9434,
            6773, 6775, 6752, 6755, 6746, 6769, 6756, 6773, 6746, 6753, 6752, 6769, 6752, 6758, 6769, 6762, 6775};

    public static String buildProcessKey(Context context, String name) {
        String processName = getProcessName(context);
        int index = 0;
        if (processName != null) {
            // indexOf yields -1 when the separator is absent, which fails the index > 0 test
            // below.
            index = StringsKt.indexOf(processName, $(90, 91, 5062), 0, false);
        }
        String subProcess = "";
        if (index > 0) {
            // With the separator at index 7, the text from index 8 onward has every regex match
            // replaced before use as the suffix.
            subProcess = new Regex($(139, 140, 7144)).replace(processName.substring(index + 1), $(140, 141, 9123));
        }
        return $(194, 211, 6661) + name + "_" + subProcess;
    }

    private static String getProcessName(Context context) {
        try {
            // The system service is cast to ActivityManager. A null service, a failed cast or a
            // runtime error lands in the catch and yields null.
            Object systemService = context.getSystemService($(0, 8, 3534));
            List<ActivityManager.RunningAppProcessInfo> processes
                    = ((ActivityManager) systemService).getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo proc : processes) {
                    // Returns the name of the first entry whose pid equals this process's pid.
                    if (proc.pid == android.os.Process.myPid()) {
                        return proc.processName;
                    }
                }
            }
        } catch (Throwable ignore) {

        }

        return null;
    }

    private ProcessUtils() {}

    public static final ProcessUtils INSTANCE;

    static {
        // Eager singleton; the methods are static, so INSTANCE only gives callers an object to
        // call them through.
        ProcessUtils processUtils = new ProcessUtils();
        INSTANCE = processUtils;
    }

    /**
     * Builds a string from the character table by XORing entries start..end-1 with key.
     */
    private static String $(int i, int i1, int i2) {
        char[] cs = new char[i1 - i];
        for (int i3 = 0; i3 < i1 - i; i3++) {
            cs[i3] = (char) ($[i + i3] ^ i2);
        }
        return new String(cs);
    }
}

package com.bytedance.tea.crash.runtime;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU time of one thread of this process, in milliseconds, from its /proc stat line.
 */
public final class ThreadCpuClock {
    public static long getCpuTime(int tid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/task/" + tid + "/stat"))) {
            String line = reader.readLine();
            // Fields after the command name, which is in parentheses: utime and stime are the 12th and 13th.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 10L;
        } catch (Throwable e) {
            return 0L;
        }
    }
}

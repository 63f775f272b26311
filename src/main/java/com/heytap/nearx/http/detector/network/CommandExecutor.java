/*
 * Runs a command string through Runtime.exec and packs its exit code, standard output and error
 * output into a CommandResult. execute is the public entry and delegates to runCommand. Lines are
 * joined without separators, because readLine drops terminators. Standard output lines after the
 * first are skipped when they contain either of two fixed strings. Any failure is swallowed: the
 * result keeps exit code -1 and whatever text was read before the failure.
 */
package com.heytap.nearx.http.detector.network;

import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CommandExecutor {
    private static short[] $ = {6017, 6029, 6031, 6031, 6019, 6028, 6022, 511, 510, 492, 391, 402, 1315, 1314, 1328,
            1371, 1358, 6181, 6200, 8892, 8869, 8866, 8875, 8940, 8895, 8888, 8877, 8888, 8869, 8895, 8888, 8869, 8879,
            8895, 7656, 7662, 7662, 7610, 7671, 7667, 7668, 7264, 7293, 3598, 3592, 3614, 3614, 3608, 3598, 3598, 3632,
            3598, 3610, 3667, 3593, 3602, 3630, 3593, 3599, 3604, 3603, 3610, 3669, 3668, 740, 755, 755, 750, 755, 716,
            754, 742, 687, 757, 750, 722, 757, 755, 744, 751, 742, 681, 680};

    public static final CommandExecutor INSTANCE = new CommandExecutor();

    private CommandExecutor() {

    }

    private static CommandResult runCommand(String command) {
        // A blank command starts no process and returns -1 with two empty strings.
        if (StringsKt.isBlank(command)) {
            return new CommandResult(-1, "", "");
        }
        StringBuilder output = new StringBuilder();
        StringBuilder errorOutput = new StringBuilder();
        // Stays -1 if exec, reading the output or waitFor throws.
        int exitCode = -1;
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader bufferedErrorReader = null;

        try {
            process = Runtime.getRuntime().exec(command);
            // Both streams are read to their end before waiting for the exit, so output larger
            // than the stdout pipe cannot block the process.
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), $(7, 12, 426)));

            bufferedErrorReader = new BufferedReader(new InputStreamReader(
                    process.getErrorStream(), $(12, 17, 1398)));

            // The first line is always kept; the two filters below apply only to later lines.
            String line = bufferedReader.readLine();
            if (line != null) {
                output.append(line);
                String next;
                while ((next = bufferedReader.readLine()) != null) {
                    if (!StringsKt.contains(next, $(19, 34, 8908), false)
                            && !StringsKt.contains(next, $(34, 41, 7578), false)) {
                        output.append(next);
                    }
                }
            }
            line = bufferedErrorReader.readLine();
            if (line != null) {
                errorOutput.append(line);
                String next;
                while ((next = bufferedErrorReader.readLine()) != null) {
                    errorOutput.append(next);
                }
            }
            exitCode = process.waitFor();
            bufferedReader.close();
            bufferedErrorReader.close();
        } catch (Throwable e) {
        } finally {
            // Runs on both paths: readers are closed and the process destroyed even if exec, a
            // read or waitFor failed.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (bufferedErrorReader != null) {
                    bufferedErrorReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException ignore) {

            }
        }
        String outputStr = output.toString();
        String errorOutputStr = errorOutput.toString();
        return new CommandResult(exitCode, outputStr, errorOutputStr);
    }

    public static CommandResult execute(String command) {
        return runCommand(command);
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

/*
 * Immutable value holding a command's exit code, standard output and error output. equals and
 * hashCode both cover all three fields, and both treat a null string the same way, so equal
 * results hash equally. toString labels each field with fixed strings.
 */
package com.heytap.nearx.http.detector.network;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class CommandResult {
    private static short[] $ = {223, 217, 207, 207, 201, 223, 223, 225, 223, 203, 9769, 9790, 9790, 9763, 9790, 9729,
            9791, 9771, 21416, 21407, 21385, 21391, 21398, 21390, 21458, 21401, 21397, 21406, 21407, 21447, 17362,
            17281, 17287, 17297, 17297, 17303, 17281, 17281, 17343, 17281, 17301, 17359, 16853, 17128, 22697, 22764,
            22779, 22779, 22758, 22779, 22724, 22778, 22766, 22708, 21562, 28971};

    private final int exitCode;

    public final int getExitCode() {
        return exitCode;
    }

    public String toString() {
        // Both output strings, when not null, pass through a replacement with fixed strings before being joined
        // into the text.
        return $(18, 30, 21498) + exitCode
                + $(30, 42, 17394)
                + (output == null ? null : StringsKt.replace(output, $(42, 43, 16879), $(43, 44, 17099), false))
                + $(44, 54, 22665)
                + (errorOutput == null ? null : StringsKt.replace(errorOutput, $(54, 55, 21504), $(55, 56, 28936), false)) + ")";
    }

    /**
     * Standard 31-multiplier combination with null counted as 0. For example, exit code 1 with
     * both strings null gives (1*31+0)*31+0 = 961.
     */
    public int hashCode() {
        int result = exitCode;
        String output = this.output;
        int outputHashCode = output != null ? output.hashCode() : 0;
        result = (result * 31) + outputHashCode;
        String errorOutput = this.errorOutput;
        int errorOutputHashCode = errorOutput != null ? errorOutput.hashCode() : 0;
        result = (result * 31) + errorOutputHashCode;
        return result;
    }

    /**
     * Same reference is equal; any other type is unequal. Intrinsics.areEqual treats two nulls as
     * equal, which matches hashCode.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if ((o instanceof CommandResult)) {
                CommandResult commandResult = (CommandResult)o;
                if (exitCode == commandResult.exitCode
                        && Intrinsics.areEqual(output, commandResult.output)
                        && Intrinsics.areEqual(errorOutput, commandResult.errorOutput)) {
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    private final String output;

    public final String getOutput(){
        return output;
    }

    private final String errorOutput;

    public final String getErrorOutput(){
        return errorOutput;
    }

    /**
     * Values are stored as given; both strings may be null, and toString, hashCode and equals each
     * handle that.
     */
    public CommandResult(int exitCode, String output, String errorOutput) {
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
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

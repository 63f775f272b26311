/*
 * Static helpers that test booleans, ints, longs and objects for equality and copy out the bytes
 * written into a ByteBuffer.
 */
package com.tencent.bugly.a;

import java.nio.ByteBuffer;

public final class JceUtil {
    static {
        // Hex digit tables for the high and low nibble of every byte value
        byte[] hexDigits = new byte[]{(byte) 48, (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 65, (byte) 66, (byte) 67, (byte) 68, (byte) 69, (byte) 70};
        byte[] highDigits = new byte[256];
        byte[] lowDigits = new byte[256];
        for (int i = 0; i < 256; i++) {
            highDigits[i] = hexDigits[i >>> 4];
            lowDigits[i] = hexDigits[i & 15];
        }
    }

    public static boolean a(boolean first, boolean second) {
        return first == second;
    }

    public static boolean a(int first, int second) {
        return first == second;
    }

    /**
     * Copies array() from index 0 up to position, so the buffer must be backed by an accessible
     * array.
     */
    public static byte[] a(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.position()];
        System.arraycopy(byteBuffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    public static boolean a(long first, long second) {
        return first == second;
    }

    /**
     * Uses first's equals, so a null first throws NullPointerException.
     */
    public static boolean a(Object first, Object second) {
        return first.equals(second);
    }
}

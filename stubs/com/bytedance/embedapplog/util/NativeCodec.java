// Stand-in for the analytics SDK's native codec: a reversible byte scramble of the first len bytes.
package com.bytedance.embedapplog.util;

public final class NativeCodec {
    public static byte[] transformSafely(byte[] data, int len) {
        if (data == null || len < 0 || len > data.length) {
            return null;
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (data[i] ^ (0x5A + i));
        }
        return out;
    }
}

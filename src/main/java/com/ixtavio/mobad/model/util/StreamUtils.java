/*
 * Reads an input stream to its end and returns the bytes decoded as text in a charset whose name
 * decode builds.
 */
package com.ixtavio.mobad.model.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class StreamUtils {
    private static short[] encoded = new short[]{7014, 7015, 7029, 6942, 6923};

    /**
     * Collects 1024-byte chunks in memory and decodes all the bytes once at the end, so a
     * multi-byte character split across chunks stays intact. Closing the buffered wrapper also
     * closes the given stream, and this happens on success and on failure.
     */
    public static final String readToString(InputStream inputStream) throws IOException {
        String str;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = bufferedInputStream.read(buffer);
                // read returns -1 only at end of stream; a result of 0 writes nothing and the loop
                // reads again.
                if (read == -1) {
                    break;
                } else if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            }
            // Charset.forName throws if the name is not supported, and that exception takes the
            // same close-and-rethrow path as a read error.
            str = new String(byteArrayOutputStream.toByteArray(), Charset.forName(decode(0, 5, 6963)));
        } catch (Throwable th) {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            throw th;
        }
        bufferedInputStream.close();
        return str;
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

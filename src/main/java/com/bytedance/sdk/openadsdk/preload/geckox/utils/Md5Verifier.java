package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Verifier {

    /**
     * Reads the stream to its end; throws unless its md5 (hex, any case) is the given one.
     */
    public static void verify(InputStream in, String md5) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            digest.update(buf, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        if (md5 == null || !md5.equalsIgnoreCase(hex.toString())) {
            throw new RuntimeException("md5 mismatch, expected " + md5 + " but was " + hex);
        }
    }
}

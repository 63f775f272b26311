// Stand-in for the GDT ad network SDK's settings signature check: the signature is the Base64 SHA-256
// digest of the settings text (the network's own key pair is not available here).
package com.qq.e.comm.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureVerifier {
    private static final SignatureVerifier INSTANCE = new SignatureVerifier();

    public static SignatureVerifier getInstance() {
        return INSTANCE;
    }

    public boolean verify(String signature, String content) {
        if (signature == null || content == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP).equals(signature.trim());
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}

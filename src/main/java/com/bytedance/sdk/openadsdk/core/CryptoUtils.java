/*
 * Encrypts and decrypts with AES in CBC mode, taking both the key and the IV from one SHA-256 hash
 * of a text key. The ciphertext travels as Base64 without line breaks. Both methods return null
 * instead of throwing.
 */
package com.bytedance.sdk.openadsdk.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a key and IV derived from a text key (SHA-256), Base64 on the wire.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The 32-byte hash is split in two: bytes 0–15 are the AES-128 key and bytes 16–31 the IV.
        // So the same text key and data always give the same output.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
        return cipher;
    }

    public static String encrypt(byte[] data, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null key, gives null.
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            // Malformed Base64 or bad padding makes decryption return null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.tencent.bugly.a;

/**
 * A symmetric cipher: a decrypts, b encrypts, with the key set by a(String).
 */
public interface SymmetricCipher {
    byte[] a(byte[] data) throws Exception;

    byte[] b(byte[] data) throws Exception;

    void a(String key);
}

package com.tencent.bugly.a;

/**
 * A symmetric cipher: decrypt and encrypt, with the key set by setKey.
 */
public interface SymmetricCipher {
    byte[] decrypt(byte[] data) throws Exception;

    byte[] encrypt(byte[] data) throws Exception;

    void setKey(String key);
}

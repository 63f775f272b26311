package com.tencent.bugly.a;

/**
 * A compression: a packs, b unpacks.
 */
public interface Compressor {
    byte[] a(byte[] data) throws Exception;

    byte[] b(byte[] data) throws Exception;
}

package com.tencent.bugly.a;

/**
 * A compression: compress packs, decompress unpacks.
 */
public interface Compressor {
    byte[] compress(byte[] data) throws Exception;

    byte[] decompress(byte[] data) throws Exception;
}

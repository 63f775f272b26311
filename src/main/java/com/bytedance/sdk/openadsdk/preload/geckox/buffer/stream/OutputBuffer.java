/*
 * Presents a buffer as an OutputStream, so a downloader can write into it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a buffer.
 */
public class OutputBuffer extends OutputStream {
    private final Buffer buffer;

    public OutputBuffer(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low 8 bits, as OutputStream requires; 0x1FF writes 0xFF.
        buffer.write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        buffer.write(bytes, offset, length);
    }
}

package com.bytedance.sdk.openadsdk.preload.geckox.buffer;

import java.io.File;
import java.io.IOException;

/**
 * A download's bytes, kept in a file. discard removes the file unless it was kept.
 */
public interface Buffer {
    void write(byte[] bytes, int offset, int length) throws IOException;

    int read(byte[] bytes, int offset, int length) throws IOException;

    void seek(long position) throws IOException;

    File getFile();

    void close() throws IOException;

    void discard() throws IOException;
}

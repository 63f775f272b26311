/*
 * Wraps a RandomAccessFile so that opening, seeking, reading and writing report each checked
 * failure as one FileAccessException carrying the original cause. Callers seek to an offset, then
 * read or write from there.
 */
package com.bytedance.sdk.openadsdk.proxy;

import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileAccessor {

    private final RandomAccessFile file;

    FileAccessor(File file, String mode) throws FileAccessException {
        try {
            this.file = new RandomAccessFile(file, mode);
        } catch (FileNotFoundException e) {
            throw new FileAccessException(e);
        }
    }

    void close() {
        IoUtils.closeQuietly(file);
    }

    /**
     * Returns the number of bytes placed in dst, or -1 at end of file.
     */
    int read(byte[] dst) throws FileAccessException {
        try {
            return file.read(dst);
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
    }

    void seek(long pos) throws FileAccessException {
        try {
            file.seek(pos);
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
    }

    /**
     * The third argument goes to RandomAccessFile as a length, so it is a byte count starting at
     * start, not an end index.
     */
    void write(byte[] src, int start, int end) throws FileAccessException {
        try {
            file.write(src, start, end);
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
    }

    static class FileAccessException extends Exception {
        FileAccessException(Throwable cause) {
            super(cause);
        }
    }
}

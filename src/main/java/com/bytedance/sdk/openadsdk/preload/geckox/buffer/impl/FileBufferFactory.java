package com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBufferFactory {

    /**
     * A buffer over a new file; size is what the download is expected to hold.
     */
    public static Buffer create(Context context, File file, long size) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileBuffer(file);
    }

    private static final class FileBuffer implements Buffer {
        private final File file;
        private final RandomAccessFile access;
        private boolean closed;

        FileBuffer(File file) throws IOException {
            this.file = file;
            access = new RandomAccessFile(file, "rw");
            access.setLength(0);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            access.write(bytes, offset, length);
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            return access.read(bytes, offset, length);
        }

        @Override
        public void seek(long position) throws IOException {
            access.seek(position);
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                access.close();
            }
        }

        /**
         * Closes the buffer; the file goes only when the buffer was not closed before, that is
         * when no step took the file over.
         */
        @Override
        public void discard() throws IOException {
            if (!closed) {
                close();
                file.delete();
            }
        }
    }
}

/*
 * Writes download data to a file through a RandomAccessFile whose descriptor also backs a
 * BufferedOutputStream. seek and setLength act on the file directly, while write goes through the
 * buffer. Bytes reach the file only when the buffer is flushed. flushAndSync also forces them to
 * storage, and close flushes before releasing both objects.
 */
package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferedFileWriter implements Closeable {
    /**
     * XOR-encoded character table read by decryptString.
     */
    private static short[] encodedStrings = {9408, 9413};
    private RandomAccessFile file;
    private FileDescriptor fileDescriptor;
    private BufferedOutputStream outputStream;

    public BufferedFileWriter(File file, int bufferSize) throws DownloadException {
        try {
            this.file = new RandomAccessFile(file, decryptString(0, 2, 9394));
            this.fileDescriptor = this.file.getFD();
            if (bufferSize > 0) {
                // Clamps the buffer to between 8192 and 131072 bytes: 4096 becomes 8192, 200000
                // becomes 131072 and 65536 stays as is. A size of zero or less skips this branch
                // and uses the stream's default buffer.
                int max = bufferSize < 8192 ? 8192 : bufferSize > 131072 ? 131072 : bufferSize;
                this.outputStream = new BufferedOutputStream(new FileOutputStream(this.file.getFD()), max);
                return;
            }
            this.outputStream = new BufferedOutputStream(new FileOutputStream(this.file.getFD()));
        } catch (IOException e) {
            throw new DownloadException(1039, e);
        }
    }

    public final void seek(long position) throws IOException {
        // The buffered stream writes through the same descriptor, so bytes still in its buffer
        // land wherever the file pointer is when they are flushed. Flush before seeking to keep
        // earlier data at its intended offset.
        this.file.seek(position);
    }

    public final void write(byte[] buffer, int length) throws IOException {
        this.outputStream.write(buffer, 0, length);
    }

    public final void setLength(long length) throws IOException {
        this.file.setLength(length);
    }

    public final void close() throws IOException {
        // Closing runs in finally, so the file and stream are released even when the final flush
        // throws; that exception still propagates.
        try {
            if (this.outputStream != null) {
                this.outputStream.flush();
            }
        } finally {
            DownloadUtils.closeQuietly(this.file, this.outputStream);
        }
    }

    public final void flushAndSync() throws IOException {
        if (this.outputStream != null) {
            // Flush must come before sync, or bytes still held in the buffer would not be forced
            // to storage.
            this.outputStream.flush();
        }
        if (this.fileDescriptor != null) {
            this.fileDescriptor.sync();
        }
    }

    private static String decryptString(int i, int i2, int i3) {
        // Takes table entries from i up to but not including i2 and XORs each with i3.
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ((encodedStrings[i + i4] ^ i3));
        }
        return new String(cArr);
    }
}

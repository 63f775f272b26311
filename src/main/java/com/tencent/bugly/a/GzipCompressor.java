/*
 * Implements the Compressor interface with GZIP over in-memory byte streams: compress wraps the
 * whole input in one GZIP stream, and decompress inflates it back by reading 1 KB chunks until the
 * end of the stream.
 */
package com.tencent.bugly.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor implements Compressor {
    public GzipCompressor() {
    }

    @Override
    public final byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        GZIPInputStream gzipInput = new GZIPInputStream(input);
        // The buffer only limits how much each read takes; the output stream grows as needed.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        while (true) {
            int read = gzipInput.read(buffer, 0, buffer.length);
            // A read of -1 marks the end of the compressed data, and only then are the streams
            // closed; a corrupt input throws out of read instead.
            if (read == -1) {
                byte[] result = output.toByteArray();
                output.flush();
                output.close();
                gzipInput.close();
                input.close();
                return result;
            }

            output.write(buffer, 0, read);
        }
    }

    @Override
    public final byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
        gzipOutput.write(data);
        // finish writes the remaining deflated data and the GZIP trailer, so the array taken below
        // is a complete stream.
        gzipOutput.finish();
        gzipOutput.close();
        byte[] result = output.toByteArray();
        output.close();
        return result;
    }
}

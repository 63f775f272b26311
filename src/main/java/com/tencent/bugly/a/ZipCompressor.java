/*
 * Implements the Compressor pair over java.util.zip, entirely in memory. compress wraps a byte
 * array as the one entry of a new ZIP archive, with an entry name built from the $ table.
 * decompress reads an archive back and returns only its last entry's bytes.
 */
package com.tencent.bugly.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor implements Compressor {

    /**
     * Character codes that $(start, end, key) XORs with a key to build a string; compress uses
     * entries 0 to 2.
     */
    private static short[] $ = new short[]{5087, 5068, 5077};

    public ZipCompressor() {
    }

    @Override
    public final byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ZipOutputStream zipOutput = new ZipOutputStream(output);
        ZipEntry entry = new ZipEntry($(0, 3, 5029));
        entry.setSize((long) data.length);
        zipOutput.putNextEntry(entry);
        zipOutput.write(data);
        zipOutput.closeEntry();
        // Closing the ZIP stream writes the entry trailer and the central directory, so
        // toByteArray must come after it or the archive would be incomplete.
        zipOutput.close();
        byte[] result = output.toByteArray();
        output.close();
        return result;
    }

    // Returns the content of the last entry in the archive, or null if it has none.
    @Override
    public final byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ZipInputStream zipInput = new ZipInputStream(input);

        ByteArrayOutputStream output;
        byte[] result;
        // Each pass reads one entry in 1024-byte chunks until read gives -1 at that entry's end;
        // each entry replaces result, so earlier entries are dropped.
        for (result = null; zipInput.getNextEntry() != null; result = output.toByteArray()) {
            byte[] buffer = new byte[1024];
            output = new ByteArrayOutputStream();

            while (true) {
                int read = zipInput.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }

            output.flush();
            result = output.toByteArray();
            output.close();
        }

        zipInput.close();
        input.close();
        return result;
    }

    // XOR-decodes the characters [start, end) of the table with the given key.
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) ($[start + index] ^ key);
        }

        return new String(chars);
    }
}

/*
 * Parses a separator-delimited list of whole numbers into a long array once, at construction, and
 * serves retry delays from it. getRetryDelay turns preCode into an array index, clamps it to the
 * array bounds and returns the stored value, or 0 when no values were parsed.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;

public final class ChunkOffsets implements RetryDelayPolicy {

    private static short[] encodedStrings = {4157};

    private final long[] offsets;

    public ChunkOffsets(String info) {
        offsets = parseOffsets(info);
    }

    @Override
    public long getRetryDelay(int preCode, int nowCode) {
        if (offsets == null || offsets.length <= 0) return 0;
        // The index is preCode minus one, clamped to 0 through length minus one. With offsets
        // {100, 200, 400}, preCode 0 gives 100, preCode 2 gives 200 and preCode 9 gives 400.
        // nowCode is not read.
        int endPos = preCode - 1;
        if (endPos < 0)
            endPos = 0;
        if (endPos > offsets.length - 1)
            endPos = offsets.length - 1;
        return offsets[endPos];
    }

    private static long[] parseOffsets(String info) {
        if (TextUtils.isEmpty(info)) return null;
        try {
            // The input is split on the separator taken from encodedStrings. Any piece that
            // Long.parseLong rejects lands in the catch and makes the whole result null, so
            // getRetryDelay then returns 0.
            String[] offsetsStr = info.split(decode(0, 1, 4113));
            if (offsetsStr.length == 0) return null;
            long[] offsetIntegers = new long[offsetsStr.length];
            for (int i = 0; i < offsetsStr.length; i++) {
                offsetIntegers[i] = Long.parseLong(offsetsStr[i]);
            }
            return offsetIntegers;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes an XOR-encoded string from {@link #encodedStrings}.
     */
    private static String decode(int start, int end, int key) {
        // Takes the entries from start inclusive to end exclusive and XORs each with key, so
        // decode(0, 1, key) yields one character.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

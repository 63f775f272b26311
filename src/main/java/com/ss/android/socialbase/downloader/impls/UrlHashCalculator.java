/*
 * Derives an int download id from two non-empty strings. It combines them with a format pattern
 * taken from the string table, takes DownloadUtils.md5 of the result, and returns that digest's
 * String.hashCode(). Empty input or an empty digest gives 0.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadIdResolver;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

public final class UrlHashCalculator implements DownloadIdResolver {

    @Override
    public final int resolveId(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return 0;
        }
        String digest = DownloadUtils.md5(
                String.format(decode(0, 5, 5265), str, str2));
        return TextUtils.isEmpty(digest) ? 0 : digest.hashCode();
    }

    /**
     * Read only by decode, for the format pattern passed to String.format.
     */
    private static short[] stringTable = {
            5300, 5346, 5326, 5300, 5346
    };

    // XOR-decodes the table entries in [start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringTable[start + i] ^ key);
        }
        return new String(chars);
    }
}

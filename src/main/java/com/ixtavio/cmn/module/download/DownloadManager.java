/*
 * Gives callers one static entry point for downloads. download() creates the shared DownloaderImpl
 * on first use and hands it the application context and the request. Any exception from the
 * downloader is logged and turns into a null result. Every call is logged along with its request
 * and result.
 */
package com.ixtavio.cmn.module.download;

import android.content.Context;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.module.download.impl.DownloaderImpl;

public final class DownloadManager {

    /**
     * Shared downloader, created lazily inside download(); volatile so that a thread reading it
     * outside the lock sees a fully built instance.
     */
    private static volatile Downloader delegate;
    /**
     * Encoded characters that decode() slices by index range, XOR-ing each range with its own key
     * to build the log tag and messages.
     */
    private static short[] encoded = {3183, 3140, 3164, 3141, 3143, 3140, 3146, 3151, 3199, 3140, 3140, 3143, 6294,
            6301, 6277, 6300, 6302, 6301, 6291, 6294, 4813, 4838, 4862, 4839, 4837, 4838, 4840, 4845, 4829, 4838, 4838,
            4837, 8253, 8246, 8238, 8247, 8245, 8246, 8248, 8253, 8313, 8235, 8252, 8232, 8236, 8252, 8234, 8237, 8292,
            2436, 2463, 2438, 2438, 1887, 1793, 1814, 1792, 1795, 1820, 1821, 1792, 1814, 1870, 7559, 7580, 7557, 7557};
    private static final byte[] LOCK = new byte[0];

    public static DownloadResult download(Context context, DownloadRequest request) {
        DownloadResult result = null;
        // A null context or request skips the download and returns null.
        if (context != null && request != null) {

            // Double-checked locking, so that concurrent first calls create only one
            // DownloaderImpl.
            if (delegate == null) {
                synchronized (LOCK) {
                    if (delegate == null) {
                        delegate = new DownloaderImpl();
                    }
                }
            }

            try {
                // Passes the application context rather than the caller's, so the downloader never
                // holds on to an Activity.
                result = delegate.download(context.getApplicationContext(), request);
            } catch (Exception e) {
                // The failure is swallowed and result stays null, so callers cannot tell an
                // exception apart from null input.
                LoganLogger.info(decode(0, 12, 3115), decode(12, 20, 6386), e);
            }
        }

        // Runs for every call, including the null-input path, with encoded placeholders standing
        // in for a missing request or result.
        LoganLogger.debug(decode(20, 32, 4745), decode(32, 49, 8281) + (request != null ? request.toString() : decode(49, 53, 2538)) + decode(53, 63, 1907) + (result != null ? result.toString() : decode(63, 67, 7657)));
        return result;
    }

    // Decodes the XOR-obfuscated characters in [start, end) with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

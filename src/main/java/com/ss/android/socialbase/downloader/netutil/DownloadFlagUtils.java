package com.ss.android.socialbase.downloader.netutil;

/**
 * Engine-wide feature bits (one bit a switch), set by the host's config.
 */
public final class DownloadFlagUtils {

    private static volatile int flags;

    private DownloadFlagUtils() {
    }

    public static void setFlags(int value) {
        flags = value;
    }

    public static boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}

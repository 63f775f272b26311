package com.ss.android.socialbase.downloader.constants;

/**
 * Engine-wide values: the retry type that marks an auto-retried task, the default download
 * mode, and the ROM name and property part the ROM detector looks for (set by the host).
 */
public final class DownloadConstants {
    public static volatile String AUTO_RETRY_TYPE = "";
    public static final int DEFAULT_MODE = 0;
    public static volatile String ROM_NAME = "";
    public static volatile String ROM_PROPERTY_PART = "";

    private DownloadConstants() {
    }
}

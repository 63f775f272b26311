package com.ss.android.downloadlib.launch;

/**
 * The key under which the downloader keeps one ad's download.
 */
public final class SignatureHelper {

    private SignatureHelper() {
    }

    /** The parts joined by '|' and hashed, so that equal parts give the same key. */
    public static String buildKey(String modelId, String eventTag, String logExtra, String appType) {
        String joined = modelId + "|" + eventTag + "|" + logExtra + "|" + appType;
        return Integer.toHexString(joined.hashCode());
    }
}

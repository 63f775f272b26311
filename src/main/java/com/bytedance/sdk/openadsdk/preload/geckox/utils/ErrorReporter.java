/*
 * Sends an exception to the error log under the fixed tag "gecko-error", using its message as
 * text.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

public class ErrorReporter {
    public static void report(Exception e) {
        GeckoLogger.error("gecko-error", e.getMessage(), e);
    }
}

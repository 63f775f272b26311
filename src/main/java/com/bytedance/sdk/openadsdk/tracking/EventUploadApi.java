package com.bytedance.sdk.openadsdk.tracking;

import java.util.List;

/**
 * Sends an ad's tracking URLs, keeping failed ones for a later resend.
 */
public interface EventUploadApi {
    void report(String tag, List<String> urls, boolean randomize);

    void reportStored(String tag);

    void release();

    default void send(String tag, List<String> urls, boolean randomize) {
        report(tag, urls, randomize);
    }
}

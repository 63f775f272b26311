package com.bytedance.sdk.openadsdk.preload.geckox.report;

/**
 * Where the app wants update reports to go.
 */
public interface Reporter {
    boolean isReady();

    void report(String content, int level);
}

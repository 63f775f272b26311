package com.bytedance.sdk.openadsdk.preload.geckox.monitor;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

public class GeckoMonitor {

    /**
     * Turns the update framework's log on.
     */
    public static void enable() {
        GeckoLogger.enable();
    }
}

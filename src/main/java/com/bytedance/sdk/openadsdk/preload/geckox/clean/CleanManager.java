/*
 * Gives the update flow two clean-up entry points, both handed to PackageCleaner: applying the
 * server's per-access-key strategies under a root directory, and reporting statistics when a check
 * finds nothing new.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.clean;

import android.content.Context;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.update.PackageCleaner;

import java.io.File;
import java.util.Map;

/**
 * Applies the server's clean-up strategies, and reports clean-up statistics when there is nothing
 * to update.
 */
public class CleanManager {

    /**
     * Strategies are keyed by access key; the listener hears about the cleaning.
     */
    public static void applyStrategies(Context context, Map<String, ComponentModel.ComponentInfo> strategies,
                                       File rootDir, UpdateListener listener) {
        PackageCleaner.cleanPackages(context, strategies, rootDir, listener);
    }

    public static void handleNoUpdate(GeckoConfig config) {
        PackageCleaner.reportStatistics(config);
    }
}

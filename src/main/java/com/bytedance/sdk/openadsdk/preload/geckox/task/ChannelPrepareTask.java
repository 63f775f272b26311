package com.bytedance.sdk.openadsdk.preload.geckox.task;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.error.CompositeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the rest of the update for each package in turn. A failing package does not stop the
 * others; their failures are thrown together at the end.
 */
public class ChannelPrepareTask extends Task<List<UpdatePackage>, UpdatePackage> {

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        List<Throwable> failures = new ArrayList<>();
        for (UpdatePackage updatePackage : (List<UpdatePackage>) input) {
            try {
                callback.proceed(updatePackage);
            } catch (Throwable t) {
                GeckoLogger.warn("gecko-update", "update failed: " + updatePackage, t);
                failures.add(t);
            }
        }
        if (!failures.isEmpty()) {
            throw new CompositeException(failures);
        }
        return null;
    }
}

package com.bytedance.sdk.openadsdk.preload.geckox.task;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.RoutePipeline;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.pipeline.TaskNode;

import java.util.List;
import java.util.Map;

/**
 * Picks how a package is fetched: with an installed older version and a patch, the patch route
 * (the one that runs PatchRetryTask); else the full route (FullPackageRetryTask). When the patch
 * route fails, the full route runs instead.
 */
public class FetchRoute extends RoutePipeline<UpdatePackage> {

    @Override
    protected String selectRoute(Map<String, List<TaskNode>> routes, UpdatePackage updatePackage) {
        boolean patch = updatePackage.getPatch() != null && updatePackage.getLocalVersion() > 0;
        return routeRunning(routes, patch ? PatchRetryTask.class : FullPackageRetryTask.class);
    }

    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        UpdatePackage updatePackage = (UpdatePackage) input;
        Map<String, List<TaskNode>> routes = routeSteps();
        String route = selectRoute(routes, updatePackage);
        String full = routeRunning(routes, FullPackageRetryTask.class);
        try {
            return runRoute(route, callback, input);
        } catch (Throwable t) {
            if (route == null || route.equals(full) || updatePackage.getFullPackage() == null) {
                throw t;
            }
            GeckoLogger.warn("gecko-update", "patch failed, fetching the full package: " + updatePackage, t);
            return runRoute(full, callback, input);
        }
    }
}

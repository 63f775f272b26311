package com.bytedance.sdk.openadsdk.preload.geckox.task;

import com.bytedance.sdk.openadsdk.preload.a.RoutePipeline;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullRenameTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.ActivateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.DownloadTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.TaskNode;

import java.util.List;
import java.util.Map;

/**
 * Picks the stage for a package: a zip package is unpacked (the stage that runs FullRenameTask),
 * any other file is kept as it is (the stage that runs ActivateTask), and a package with nothing
 * to fetch goes through the stage that runs neither.
 */
public class PackageTypeRoute extends RoutePipeline<UpdatePackage> {

    @Override
    protected String selectRoute(Map<String, List<TaskNode>> routes, UpdatePackage updatePackage) {
        UpdatePackage.Package full = updatePackage.getFullPackage();
        if (full == null || full.getUrlList() == null || full.getUrlList().isEmpty()) {
            for (Map.Entry<String, List<TaskNode>> route : routes.entrySet()) {
                if (!runs(route.getValue(), FullRenameTask.class) && !runs(route.getValue(), ActivateTask.class)) {
                    return route.getKey();
                }
            }
            return null;
        }
        String file = DownloadTask.fileNameFromUrl(updatePackage, full.getUrlList().get(0));
        return routeRunning(routes, file.toLowerCase().endsWith(".zip") ? FullRenameTask.class : ActivateTask.class);
    }
}

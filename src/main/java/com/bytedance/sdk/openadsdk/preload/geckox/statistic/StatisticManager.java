/*
 * Collects per-package statistics during an update pass by registering pipeline listeners on the
 * update manager. One listener on the check task opens and closes the pass: it clears the shared
 * UpdateStatistic at the start and reports it when the pass ends or fails. Step listeners fill the
 * record of the package each task is working on, found through the task's input pair.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.os.SystemClock;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.UpdateManager;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.task.CheckUpdateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullRenameTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCopyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchMergeTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchedFilesCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.ActivateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.DownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.Md5VerifyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelCopyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelDoneTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelPatchTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

/**
 * Follows each package through the steps of an update pass and reports the records when the pass
 * ends.
 */
public class StatisticManager {
    /**
     * Step codes tell each StepListener which fields to fill. Each step is shared by a plain task
     * class and a channel task class.
     */
    private static final int DOWNLOAD = 0;
    private static final int CHECK = 1;
    private static final int APPLY = 2;
    private static final int PATCH_DOWNLOAD = 3;
    private static final int PATCH_CHECK = 4;
    private static final int PATCH_COPY = 5;
    private static final int PATCH_MERGE = 6;
    private static final int PATCH_APPLY = 7;

    @SuppressWarnings("unchecked")
    public static void init(UpdateManager manager, final GeckoConfig config) {
        // One statistic shared by every listener below, so all steps of a pass write into the same
        // records.
        final UpdateStatistic statistic = new UpdateStatistic();
        manager.register((Class) CheckUpdateTask.class, new PipelineListener() {
            @Override
            public <T> void onStart(PipelineChain<T> data, Task pipeline) {
                // Clearing at the start drops anything left from an earlier pass that did not
                // reach a report.
                statistic.clear();
            }

            @Override
            public <T> void onEnd(PipelineChain<T> data, Task pipeline) {
                report();
            }

            @Override
            public <T> void onStartFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
                report();
            }

            @Override
            public <T> void onEndFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
                report();
            }

            private void report() {
                // Reporting then clearing keeps each report to one pass, whether it ended normally
                // or failed.
                StatisticReporter.reportEvent(config, statistic);
                statistic.clear();
            }
        });
        register(manager, statistic, DOWNLOAD, DownloadTask.class, FullDownloadTask.class);
        register(manager, statistic, CHECK, Md5VerifyTask.class, FullCheckTask.class);
        register(manager, statistic, APPLY, ActivateTask.class, FullRenameTask.class);
        register(manager, statistic, PATCH_DOWNLOAD, PatchDownloadTask.class, ChannelDownloadTask.class);
        register(manager, statistic, PATCH_CHECK, PatchCheckTask.class, ChannelCheckTask.class);
        register(manager, statistic, PATCH_COPY, PatchCopyTask.class, ChannelCopyTask.class);
        register(manager, statistic, PATCH_MERGE, PatchMergeTask.class, ChannelPatchTask.class);
        register(manager, statistic, PATCH_APPLY, PatchedFilesCheckTask.class, ChannelDoneTask.class);
    }

    @SuppressWarnings("unchecked")
    private static void register(UpdateManager manager, UpdateStatistic statistic, int step, Class<?>... taskClasses) {
        StepListener listener = new StepListener(statistic, step);
        for (Class<?> taskClass : taskClasses) {
            manager.register((Class) taskClass, listener);
        }
    }

    private static final class StepListener extends PipelineListener {
        private final UpdateStatistic statistic;
        private final int step;

        StepListener(UpdateStatistic statistic, int step) {
            this.statistic = statistic;
            this.step = step;
        }

        private Pair<?, ?> input(PipelineChain<?> data, Task pipeline) {
            // The pipeline keeps what each step was given under its class. Here that is a pair
            // whose first part is a URL in the download steps and whose second part is the
            // package.
            return data.get(pipeline.getClass());
        }

        private PackageRecord record(Pair<?, ?> input) {
            // The record comes from the shared statistic, keyed by the package in the input pair.
            return statistic.recordOf((UpdatePackage) input.second);
        }

        @Override
        public <T> void onStart(PipelineChain<T> data, Task pipeline) {
            Pair<?, ?> input = input(data, pipeline);
            PackageRecord r = record(input);
            // elapsedRealtime counts from boot and is not affected by clock changes, so
            // differences between stamps are durations, not wall times.
            long now = SystemClock.elapsedRealtime();
            switch (step) {
                case DOWNLOAD:
                    r.downloadUrl = String.valueOf(input.first);
                    r.downloadStartTime = now;
                    break;
                // A check step starting means its download succeeded, so the download's end is
                // stamped here. Example: download start at 1000 ms and check start at 4000 ms mean
                // a 3000 ms download.
                case CHECK:
                    r.downloadSuccess = true;
                    r.downloadEndTime = now;
                    break;
                case APPLY:
                    r.checkSuccess = true;
                    r.activeCheckTime = now;
                    break;
                case PATCH_DOWNLOAD:
                    r.patchDownloadUrl = String.valueOf(input.first);
                    r.patchDownloadStartTime = now;
                    break;
                case PATCH_CHECK:
                    r.patchDownloadSuccess = true;
                    r.patchDownloadEndTime = now;
                    break;
                // Reaching the copy step marks the patch check as passed.
                case PATCH_COPY:
                    r.patchCheckSuccess = true;
                    r.patchActiveCheckTime = now;
                    break;
                // Reaching the patched-files step marks the merge as done.
                case PATCH_APPLY:
                    r.patchMergeSuccess = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public <T> void onEnd(PipelineChain<T> data, Task pipeline) {
            PackageRecord r = record(input(data, pipeline));
            // Only the final steps of a full or patched update record on completion; their end
            // marks the package as applied.
            if (step == APPLY) {
                r.applySuccess = true;
                r.applyTime = SystemClock.elapsedRealtime();
            } else if (step == PATCH_APPLY) {
                r.patchApplySuccess = true;
                r.patchApplyTime = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public <T> void onStartFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
            Pair<?, ?> input = input(data, pipeline);
            PackageRecord r = record(input);
            // String.valueOf turns a missing message into the text "null", so the stored reason is
            // never null.
            String reason = String.valueOf(throwable.getMessage());
            switch (step) {
                case DOWNLOAD:
                    // Download failures are added per URL, so a package tried from three URLs can
                    // keep three entries. The other steps keep only the latest message.
                    r.downloadFailRecords.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(
                            String.valueOf(input.first), reason));
                    break;
                case CHECK:
                    r.checkError = reason;
                    break;
                case APPLY:
                    r.applyError = reason;
                    break;
                case PATCH_DOWNLOAD:
                    r.patchDownloadFailRecords.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(
                            String.valueOf(input.first), reason));
                    break;
                case PATCH_CHECK:
                    r.patchCheckError = reason;
                    break;
                case PATCH_MERGE:
                    r.patchMergeError = reason;
                    break;
                case PATCH_APPLY:
                    r.patchApplyError = reason;
                    break;
                default:
                    break;
            }
        }
    }
}

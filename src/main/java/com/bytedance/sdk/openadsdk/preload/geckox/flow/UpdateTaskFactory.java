/*
 * Assembles the pipeline that checks for preload package updates and installs them, and adapts
 * pipeline events into UpdateListener callbacks. A fixed head of three task nodes comes first:
 * directory sizing, the update check and channel preparation. A route node keyed by
 * PackageTypeRoute follows, choosing one of three stages. Each stage is itself a route keyed by
 * FetchRoute over ordered task lists, and each stage is followed by a TerminalTask node. A
 * PairPassTask node closes the chain. Tasks and listeners share state only through values the
 * chain stores per task class. Every listener factory returns null when the UpdateListener is
 * null.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.flow;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.ListenerProvider;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.task.ChannelPrepareTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.DirSizeTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.FullPackageRetryTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.CheckUpdateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PairPassTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PatchRetryTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.FetchRoute;
import com.bytedance.sdk.openadsdk.preload.geckox.task.PackageTypeRoute;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullDoneTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.full.FullRenameTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCopyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchDoneTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchMergeTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchedFilesCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelCopyTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelCheckTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelDoneTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelDownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel.ChannelPatchTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.ActivateTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.DownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.Md5VerifyTask;
import com.bytedance.sdk.openadsdk.preload.a.BasePipeline;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.pipeline.Pipelines;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.pipeline.TaskNode;
import com.bytedance.sdk.openadsdk.preload.pipeline.TerminalTask;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.CompositeListener;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateTaskFactory {
    /**
     * Holds the masked route keys. The nine decodeString calls read the slices [0,10), [10,28),
     * [28,49), [49,54), [54,58), [58,63), [63,67), [67,72) and [72,76), each with its own key.
     * Together these slices cover all 76 entries with no gap or overlap, so inserting or removing
     * an entry shifts every later slice.
     */
    private static short[] encodedStrings = {809, 825, 810, 805, 808, 803, 788, 817, 802, 827, 1857, 1873, 1858, 1869, 1856, 1867,
            1916, 1872, 1866, 1869, 1860, 1871, 1862, 1916, 1861, 1866, 1871, 1862, 4192, 4208, 4195, 4204, 4193, 4202,
            4189, 4207, 4219, 4195, 4208, 4193, 4202, 4203, 4212, 4199, 4189, 4196, 4203, 4206, 4199, 3808, 3825, 3812,
            3827, 3832, 2178, 2193, 2184, 2184, 2381, 2396, 2377, 2398, 2389, 444, 431, 438, 438, 3954, 3939, 3958,
            3937, 3946, 5824, 5843, 5834, 5834};

    /**
     * Builds the package branch of the base stage. A retry node with no config or listener comes
     * first, then download, check, copy, merge, patched-files check and done. Only the download
     * node receives both the config and the target directory. The done node gets just the install
     * listener and, unlike the others, no provider listener.
     */
    private static List<TaskNode> buildPackageTasks(final UpdateListener updateListener, final File file, final GeckoConfig geckoConfig, final ListenerProvider listenerProvider) {
        List<TaskNode> arrayList = new ArrayList<>();
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchRetryTask.class).build());
        // The first node that does work reports through the status listener; the later nodes
        // report failures through the download listener.
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchDownloadTask.class).withConfig(geckoConfig, file).withListener(new CompositeListener(createStatusListener(updateListener), listenerProvider.get(PatchDownloadTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchCheckTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(PatchCheckTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchCopyTask.class).withConfig(geckoConfig).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(PatchCopyTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchMergeTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(PatchMergeTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchedFilesCheckTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(PatchedFilesCheckTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchDoneTask.class).withListener(new CompositeListener(createInstallListener(updateListener))).build());
        return arrayList;
    }

    /**
     * Builds the channel branch of the update stage with the same layout as the package branch. It
     * reuses the same retry task class as the package branch, and its done node also receives the
     * provider's listener.
     */
    private static List<TaskNode> buildChannelTasks(final UpdateListener updateListener, final File file, final GeckoConfig geckoConfig, final ListenerProvider listenerProvider) {
        List<TaskNode> arrayList = new ArrayList<>();
        arrayList.add(TaskNode.NodeBuilder.builder().task(PatchRetryTask.class).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelDownloadTask.class).withConfig(geckoConfig, file).withListener(new CompositeListener(createStatusListener(updateListener), listenerProvider.get(ChannelDownloadTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelCheckTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(ChannelCheckTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelCopyTask.class).withConfig(geckoConfig).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(ChannelCopyTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelPatchTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(ChannelPatchTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelDoneTask.class).withListener(new CompositeListener(createInstallListener(updateListener), listenerProvider.get(ChannelDoneTask.class))).build());
        return arrayList;
    }

    /**
     * Builds the diff branch of the update stage: a full-package retry node, then download, MD5
     * verification and activation. There are three working steps, so no download-listener step
     * lies between verification and the install listener.
     */
    private static List<TaskNode> buildDiffTasks(final UpdateListener updateListener, final File file, final GeckoConfig geckoConfig, final ListenerProvider listenerProvider) {
        List<TaskNode> arrayList = new ArrayList<>();
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullPackageRetryTask.class).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(DownloadTask.class).withConfig(geckoConfig, file).withListener(new CompositeListener(createStatusListener(updateListener), listenerProvider.get(DownloadTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(Md5VerifyTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(Md5VerifyTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(ActivateTask.class).withListener(new CompositeListener(createInstallListener(updateListener), listenerProvider.get(ActivateTask.class))).build());
        return arrayList;
    }

    /**
     * Builds the full branch of the base stage: retry, download into the given directory, check,
     * rename, then a done node. Like the package branch, the done node has no provider listener.
     */
    private static List<TaskNode> buildFullTasks(final UpdateListener updateListener, final File file, final GeckoConfig geckoConfig, final ListenerProvider listenerProvider) {
        List<TaskNode> arrayList = new ArrayList<>();
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullPackageRetryTask.class).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullDownloadTask.class).withConfig(geckoConfig, file).withListener(new CompositeListener(createStatusListener(updateListener), listenerProvider.get(FullDownloadTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullCheckTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(FullCheckTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullRenameTask.class).withListener(new CompositeListener(createDownloadListener(updateListener), listenerProvider.get(FullRenameTask.class))).build());
        arrayList.add(TaskNode.NodeBuilder.builder().task(FullDoneTask.class).withListener(new CompositeListener(createInstallListener(updateListener))).build());
        return arrayList;
    }

    /**
     * Ignores its arguments and returns the shared immutable empty list, so the route that uses it
     * contributes no task nodes.
     */
    private static List<TaskNode> emptyTaskList(UpdateListener updateListener, File file, GeckoConfig geckoConfig) {
        return Collections.emptyList();
    }

    /**
     * Base stage: the FetchRoute value selects between the package route and the full route.
     */
    private static TaskNode buildBaseStage(UpdateListener updateListener, File file, GeckoConfig geckoConfig, ListenerProvider listenerProvider) {
        BasePipeline.FlowBuilder flowBuilder = new BasePipeline.FlowBuilder();
        // Both branches are built here even though only one runs per execution, so every node and
        // listener is created ahead of time and none are shared between routes.
        flowBuilder.addRoute(decodeString(58, 63, 2365)).addTasks(buildPackageTasks(updateListener, file, geckoConfig, listenerProvider));
        flowBuilder.addRoute(decodeString(63, 67, 474)).addTasks(buildFullTasks(updateListener, file, geckoConfig, listenerProvider));
        return flowBuilder.createRoute(FetchRoute.class);
    }

    /**
     * Update stage: the FetchRoute value selects between the channel route and the diff route.
     */
    private static TaskNode buildUpdateStage(UpdateListener updateListener, File file, GeckoConfig geckoConfig, ListenerProvider listenerProvider) {
        BasePipeline.FlowBuilder flowBuilder = new BasePipeline.FlowBuilder();
        flowBuilder.addRoute(decodeString(49, 54, 3728)).addTasks(buildChannelTasks(updateListener, file, geckoConfig, listenerProvider));
        flowBuilder.addRoute(decodeString(54, 58, 2276)).addTasks(buildDiffTasks(updateListener, file, geckoConfig, listenerProvider));
        return flowBuilder.createRoute(FetchRoute.class);
    }

    /**
     * Builds the whole update pipeline. Its order matters: directory sizing, then the check
     * request, then channel preparation on the configured executor, then a stage chosen by
     * PackageTypeRoute, and finally PairPassTask for progress reporting.
     */
    public static PipelineChain<Object> buildUpdateFlow(UpdateListener updateListener, File file, GeckoConfig geckoConfig, ListenerProvider listenerProvider, Map<String, Map<String, Object>> map, Map<String, List<CheckRequestBodyModel.TargetChannel>> map2, String str) {
        // The head runs in a fixed order. Sizing runs before the check, the check fills the chain
        // values that preparation and the later listeners read, and preparation runs before the
        // stage route.
        List<TaskNode> arrayList = new ArrayList<>();
        // The sizing task gets the download directory and the configured preload channels. Its
        // only listener comes from the provider, so UpdateListener never hears about this step.
        arrayList.add(TaskNode.NodeBuilder.builder().task(DirSizeTask.class).withDirAndChannels(file, geckoConfig.getPreloadChannels()).withListener(listenerProvider.get(DirSizeTask.class)).build());
        // All the caller's request inputs go to the check task: the config, both maps, the
        // listener and the string. The check listener reports its outcome.
        arrayList.add(TaskNode.NodeBuilder.builder().task(CheckUpdateTask.class).withParams(geckoConfig, map, map2, updateListener, str).withListener(new CompositeListener(createCheckListener(updateListener), listenerProvider.get(CheckUpdateTask.class))).build());
        // Preparation receives the config's executor. Its only listener is the package listener,
        // so the provider is not consulted for this node.
        arrayList.add(TaskNode.NodeBuilder.builder().task(ChannelPrepareTask.class).withExecutor(geckoConfig.getExecutor()).withListener(createPackageListener(updateListener)).build());
        BasePipeline.FlowBuilder flowBuilder = new BasePipeline.FlowBuilder();
        // Each of the three routes appends its own new TerminalTask node after its stage node, so
        // no terminal node instance is shared between routes.
        flowBuilder.addRoute(decodeString(0, 10, 843)).addNode(buildBaseStage(updateListener, file, geckoConfig, listenerProvider)).addNode(TaskNode.NodeBuilder.builder().task(TerminalTask.class).build());
        flowBuilder.addRoute(decodeString(10, 28, 1827)).addNode(buildUpdateStage(updateListener, file, geckoConfig, listenerProvider)).addNode(TaskNode.NodeBuilder.builder().task(TerminalTask.class).build());
        flowBuilder.addRoute(decodeString(28, 49, 4098)).addNode(buildCheckStage(updateListener, file, geckoConfig, listenerProvider)).addNode(TaskNode.NodeBuilder.builder().task(TerminalTask.class).build());
        // The value stored under PackageTypeRoute picks which of the three routes above runs.
        arrayList.add(flowBuilder.createRoute(PackageTypeRoute.class));
        arrayList.add(TaskNode.NodeBuilder.builder().task(PairPassTask.class).withListener(createProgressListener(updateListener)).build());
        // Passes null as the second argument, so the pipeline is created with only this node list.
        return Pipelines.create(arrayList, null);
    }

    /**
     * Reports progress when the PairPassTask node starts. The pair stored for PairPassTask must
     * hold a String first and a Long second. A null pair or a null second value throws
     * NullPointerException, and any other types throw ClassCastException.
     */
    private static PipelineListener createProgressListener(final UpdateListener updateListener) {
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onStart(PipelineChain<T> chain, Task task) {
                super.onStart(chain, task);
                Pair pair = chain.get(PairPassTask.class);
                // The boxed Long is unboxed here. For example, a pair holding a name and 42L
                // produces onProgress(name, 42).
                updateListener.onProgress((String) pair.first, ((Long) pair.second).longValue());
            }
        };
    }

    /**
     * Builds the check stage. Both of its routes add no tasks, so when PackageTypeRoute selects
     * this stage, only its TerminalTask follows the FetchRoute node.
     */
    private static TaskNode buildCheckStage(UpdateListener updateListener, File file, GeckoConfig geckoConfig, ListenerProvider listenerProvider) {
        BasePipeline.FlowBuilder flowBuilder = new BasePipeline.FlowBuilder();
        flowBuilder.addRoute(decodeString(67, 72, 3842)).addTasks(emptyDownloadTasks(updateListener, file, geckoConfig));
        flowBuilder.addRoute(decodeString(72, 76, 5798)).addTasks(emptyTaskList(updateListener, file, geckoConfig));
        return flowBuilder.createRoute(FetchRoute.class);
    }

    /**
     * Attached only to the first working node of each branch (the download nodes). Every callback
     * passes along the FetchRoute entry of the chain. onEnd reads it with getValue, while the
     * failure and cancel paths read it with get.
     */
    private static PipelineListener createStatusListener(final UpdateListener updateListener) {
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onStartFailed(PipelineChain<T> chain, Task task, Throwable th) {
                super.onStartFailed(chain, task, th);
                updateListener.onDownloadFailed(chain.get(FetchRoute.class), th);
            }

            @Override
            public final <T> void onEnd(PipelineChain<T> chain, Task task) {
                super.onEnd(chain, task);
                updateListener.onDownloadStart(chain.getValue(FetchRoute.class));
            }

            @Override
            public final <T> void onCancel(PipelineChain<T> chain, Task task) {
                super.onCancel(chain, task);
                updateListener.onUpdateStart(chain.get(FetchRoute.class));
            }
        };
    }

    /**
     * Like emptyTaskList, this returns the immutable empty list and uses none of its parameters.
     */
    private static List<TaskNode> emptyDownloadTasks(UpdateListener updateListener, File file, GeckoConfig geckoConfig) {
        return Collections.emptyList();
    }

    /**
     * Handles only failures of the preparation step. It reads the UpdatePackage stored as
     * ChannelPrepareTask's value, so a missing value throws NullPointerException, and a value of
     * another type throws ClassCastException before the callback runs.
     */
    private static PipelineListener createPackageListener(final UpdateListener updateListener) {
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onStartFailed(PipelineChain<T> chain, Task task, Throwable th) {
                super.onStartFailed(chain, task, th);
                updateListener.onChannelFailed(((UpdatePackage) chain.getValue(ChannelPrepareTask.class)).getChannel(), th);
            }
        };
    }

    /**
     * On a normal end the updated package list is grouped per access key and passed on together
     * with the map stored for CheckUpdateTask.
     */
    private static PipelineListener createCheckListener(final UpdateListener updateListener) {
        // The check listener is attached only to CheckUpdateTask. On success it reports the
        // grouped packages, and on failure it passes the chain's CheckUpdateTask entry with the
        // throwable.
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onEnd(PipelineChain<T> chain, Task task) {
                super.onEnd(chain, task);
                // Uses raw types. The value is assumed to be a List of UpdatePackage, and a null
                // list throws NullPointerException in the loop below.
                List list = chain.getValue(CheckUpdateTask.class);
                Map map = chain.get(CheckUpdateTask.class);
                // Group the updated packages by their access key
                Map<String, List<UpdatePackage>> map2 = new HashMap<>();
                for (UpdatePackage updatePackage : (List<UpdatePackage>) list) {
                    String accessKey = updatePackage.getAccessKey();
                    // A new list is created the first time a key appears, and put overwrites the
                    // entry with the same list afterwards. For packages p1 with key A, p2 with key
                    // B and p3 with key A, the result is {A=[p1, p3], B=[p2]}. Order within each
                    // list follows the input, and HashMap also accepts a null access key.
                    List<UpdatePackage> arrayList = map2.get(accessKey);
                    if (arrayList == null) {
                        arrayList = new ArrayList<>();
                    }
                    arrayList.add(updatePackage);
                    map2.put(accessKey, arrayList);
                }
                // An empty update list still reaches onComplete, paired with an empty grouped map.
                updateListener.onComplete(map, map2);
            }

            @Override
            public final <T> void onStartFailed(PipelineChain<T> chain, Task task, Throwable th) {
                super.onStartFailed(chain, task, th);
                updateListener.onCheckFailed(chain.get(CheckUpdateTask.class), th);
            }
        };
    }

    /**
     * Shared by the intermediate steps of all four branches, such as check, copy, merge and
     * verify. It reacts only to start failures, which it reports with the chain's FetchRoute
     * entry.
     */
    private static PipelineListener createDownloadListener(final UpdateListener updateListener) {
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onStartFailed(PipelineChain<T> chain, Task task, Throwable th) {
                super.onStartFailed(chain, task, th);
                updateListener.onUpdateFailed(chain.get(FetchRoute.class), th);
            }
        };
    }

    /**
     * Attached to the last node of each branch. A normal end reports the FetchRoute value, and a
     * start failure reports the same way as the download listener.
     */
    private static PipelineListener createInstallListener(final UpdateListener updateListener) {
        if (updateListener == null) {
            return null;
        }
        return new PipelineListener() {
            @Override
            public final <T> void onEnd(PipelineChain<T> chain, Task task) {
                super.onEnd(chain, task);
                updateListener.onDownloadSuccess(chain.getValue(FetchRoute.class));
            }

            @Override
            public final <T> void onStartFailed(PipelineChain<T> chain, Task task, Throwable th) {
                super.onStartFailed(chain, task, th);
                updateListener.onUpdateFailed(chain.get(FetchRoute.class), th);
            }
        };
    }

    // Decodes the XOR-masked slice [start, end) of encodedStrings.
    private static String decodeString(int start, int end, int key) {
        // The result has end - start characters, so start must not exceed end and end must not
        // exceed 76. Otherwise this throws NegativeArraySizeException or
        // ArrayIndexOutOfBoundsException. For example, start 49 and end 54 yield a five-character
        // string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // The short is widened to int before the XOR, and the char cast keeps only the low 16
            // bits of the result.
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}

package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchMergeTask;

/**
 * Lays the patch over the copied files.
 */
public class ChannelPatchTask extends PatchMergeTask {
}

package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCopyTask;

/**
 * Copies the installed files for the patch to be laid over.
 */
public class ChannelCopyTask extends PatchCopyTask {
}

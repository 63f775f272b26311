package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.CheckCleanupTask;

/**
 * Copies the installed files for the patch to be laid over.
 */
public class ChannelActivateTask extends CheckCleanupTask {
}

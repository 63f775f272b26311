package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.CheckPrepareTask;

/**
 * Lays the patch over the copied files.
 */
public class ChannelPatchTask extends CheckPrepareTask {
}

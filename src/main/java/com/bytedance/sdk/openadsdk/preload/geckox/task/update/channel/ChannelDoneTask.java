package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchDoneTask;

/**
 * Activates a patched version.
 */
public class ChannelDoneTask extends PatchDoneTask {
}

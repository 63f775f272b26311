package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.CheckDoneTask;

/**
 * Activates a patched version.
 */
public class ChannelDoneTask extends CheckDoneTask {
}

package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchCheckTask;

/**
 * Checks a downloaded patch against its md5.
 */
public class ChannelCheckTask extends PatchCheckTask {
}

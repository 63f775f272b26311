package com.bytedance.sdk.openadsdk.preload.geckox.task.update.channel;

import com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg.PatchDownloadTask;

/**
 * Downloads a single-file package's patch.
 */
public class ChannelDownloadTask extends PatchDownloadTask {
}

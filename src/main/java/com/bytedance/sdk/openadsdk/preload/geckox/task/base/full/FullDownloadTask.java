package com.bytedance.sdk.openadsdk.preload.geckox.task.base.full;

import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.DownloadTask;

/**
 * Downloads a zip package, as DownloadTask does for any package.
 */
public class FullDownloadTask extends DownloadTask {
}

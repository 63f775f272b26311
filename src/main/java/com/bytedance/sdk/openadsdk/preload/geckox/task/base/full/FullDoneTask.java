package com.bytedance.sdk.openadsdk.preload.geckox.task.base.full;

import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.ActivateTask;

/**
 * Activates an unpacked zip package under its version.
 */
public class FullDoneTask extends ActivateTask {
}

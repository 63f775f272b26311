package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.ActivateTask;

/**
 * Activates a patched version.
 */
public class PatchDoneTask extends ActivateTask {
}

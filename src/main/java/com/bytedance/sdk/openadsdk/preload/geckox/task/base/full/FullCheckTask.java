package com.bytedance.sdk.openadsdk.preload.geckox.task.base.full;

import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.Md5VerifyTask;

/**
 * Checks a downloaded zip package against its md5.
 */
public class FullCheckTask extends Md5VerifyTask {
}

/*
 * Prepares staging for the merge. It moves the downloaded patch up out of the files folder, copies
 * the installed version's folder of the same name into that files folder, and passes on the moved
 * patch.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * Copies the installed version's files into the staging folder the patch was downloaded to, so
 * the patch can be laid over them.
 */
public class PatchCopyTask extends Task<Pair<File, UpdatePackage>, Pair<File, UpdatePackage>> {
    private GeckoConfig config;

    @Override
    protected void setArgs(Object... args) {
        // args[0] must be the GeckoConfig; installed versions are looked up under its root dir.
        config = (GeckoConfig) args[0];
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<File, UpdatePackage> pair = (Pair<File, UpdatePackage>) input;
        UpdatePackage updatePackage = pair.second;
        File filesDir = pair.first.getParentFile();
        // Example: with local version 3, new version 4 and files folder res,
        // <channel>/4.patching/res/p.zip moves to <channel>/4.patching/p.zip, and <channel>/3/res
        // is copied into <channel>/4.patching/res.
        File installed = new File(config.getRootDir(), updatePackage.getAccessKey() + File.separator
                + updatePackage.getChannel() + File.separator + updatePackage.getLocalVersion()
                + File.separator + filesDir.getName());
        File patch = new File(filesDir.getParentFile(), pair.first.getName());
        // Moving the patch out first keeps it out of the copied files and leaves staging with one
        // directory, which PatchMergeTask requires.
        if (!pair.first.renameTo(patch)) {
            throw new IllegalStateException("cannot move patch " + pair.first);
        }
        FileUtils.copy(installed, filesDir);
        return callback.onResult(new Pair<>(patch, updatePackage));
    }
}

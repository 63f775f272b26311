package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * Lays the patch (a zip of the changed files) over the copied files and removes it. Hands on a
 * file inside the patched files' folder.
 */
public class PatchMergeTask extends Task<Pair<File, UpdatePackage>, Pair<File, UpdatePackage>> {

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<File, UpdatePackage> pair = (Pair<File, UpdatePackage>) input;
        File patch = pair.first;
        File staging = patch.getParentFile();
        File[] dirs = staging.listFiles(File::isDirectory);
        if (dirs == null || dirs.length != 1) {
            throw new IllegalStateException("nothing to patch in " + staging);
        }
        FileUtils.unzip(patch, dirs[0]);
        patch.delete();
        return callback.onResult(new Pair<>(new File(dirs[0], patch.getName()), pair.second));
    }
}

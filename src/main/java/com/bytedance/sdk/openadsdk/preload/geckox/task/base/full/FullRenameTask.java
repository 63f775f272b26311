/*
 * Unpacks a checked zip into the folder it sits in and deletes the zip, then passes the same pair
 * on. The next task therefore receives the removed zip's path, and that path's parent folder holds
 * the unpacked files.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.base.full;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * Unpacks a checked zip package into the folder it was downloaded to, and removes the zip.
 */
public class FullRenameTask extends Task<Pair<File, UpdatePackage>, Pair<File, UpdatePackage>> {

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<File, UpdatePackage> pair = (Pair<File, UpdatePackage>) input;
        File zip = pair.first;
        FileUtils.unzip(zip, zip.getParentFile());
        // A failed delete stops the chain rather than leave the zip among the unpacked files.
        if (!zip.delete()) {
            throw new RuntimeException("cannot remove " + zip);
        }
        return callback.onResult(pair);
    }
}

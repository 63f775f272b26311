/*
 * Stops a patch pipeline when the folder holding the given file has no entries; otherwise it
 * passes the same file and update package pair on unchanged.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.io.File;

/**
 * Checks that the patched version holds files before it is activated.
 */
public class PatchedFilesCheckTask extends Task<Pair<File, UpdatePackage>, Pair<File, UpdatePackage>> {

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<File, UpdatePackage> pair = (Pair<File, UpdatePackage>) input;
        // The parent folder is checked, not pair.first itself; list() returns null for a
        // non-directory or an I/O error, which is treated like an empty folder.
        String[] files = pair.first.getParentFile().list();
        if (files == null || files.length == 0) {
            throw new IllegalStateException("patched package is empty: " + pair.second);
        }
        return callback.onResult(pair);
    }
}

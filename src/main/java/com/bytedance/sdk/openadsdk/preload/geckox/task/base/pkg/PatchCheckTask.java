/*
 * Checks a downloaded patch's bytes against the patch md5. Once they match, it closes the buffer
 * and passes on the buffer's backing file, so later tasks work on a plain file.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.RetryableException;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Verifier;

import java.io.File;

/**
 * Checks a downloaded patch against the patch's md5.
 */
public class PatchCheckTask extends Task<Pair<Buffer, UpdatePackage>, Pair<File, UpdatePackage>> {

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<Buffer, UpdatePackage> pair = (Pair<Buffer, UpdatePackage>) input;
        Buffer buffer = pair.first;
        try {
            // Rewinds first, so the md5 covers the whole patch rather than starting from wherever
            // the download left the position.
            buffer.seek(0);
            Md5Verifier.verify(new BufferInputStream(buffer), pair.second.getPatch().getMd5());
            buffer.close();
        } catch (Throwable t) {
            // Any failure here becomes a RetryableException, whether the md5 does not match or the
            // patch record is missing.
            throw new RetryableException("patch check failed: " + pair.second + ", " + t.getMessage(), t);
        }
        return callback.onResult(new Pair<>(buffer.getFile(), pair.second));
    }
}

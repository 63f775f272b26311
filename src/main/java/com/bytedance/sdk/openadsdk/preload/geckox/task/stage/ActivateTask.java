/*
 * Moves a package folder into a place named by its version, then emits the channel with that
 * version. The folder moved is two levels above the given file, and the target is its sibling
 * named by the version. For a file laid out the way DownloadTask lays out its temporary file,
 * cacheDir/key/channel/<version+suffix>/<sub>/<name>, this produces
 * cacheDir/key/channel/<version>.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.stage;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.io.File;

public class ActivateTask extends Task {
    private static short[] encoded = {4531, 4529, 4535, 4543, 4539, 4601, 4528, 4529, 4534, 4513, 4531, 4601, 4512,
            4533, 4531, 4202, 4205, 4216, 4203, 4205, 4153, 4216, 4218, 4205, 4208, 4207, 4220, 4153, 4223, 4204, 4213,
            4213, 4153, 4202, 4208, 4215, 4222, 4213, 4220, 4153, 4223, 4208, 4213, 4220, 4149, 4153, 4218, 4209, 4216,
            4215, 4215, 4220, 4213, 4131, 603, 601, 590, 595, 588, 607, 538, 604, 591, 598, 598, 538, 585, 595, 596, 605,
            598, 607, 538, 604, 595, 598, 607, 538, 604, 603, 595, 598, 607, 606, 512, 538};

    public Object renameToVersion(PipelineChain<Pair<String, Long>> callback, Pair<File, UpdatePackage> renamePair)
            throws Throwable {
        GeckoLogger.debug(decode(0, 15, 4564), decode(15, 54, 4121), renamePair.second.getChannel());

        File file = renamePair.first;
        // Two getParentFile calls climb from the file past its holding folder to the package
        // folder. If either parent is absent, getParentFile returns null and the next call throws
        // NullPointerException.
        File packageDir = file.getParentFile().getParentFile();
        long version = renamePair.second.getVersion();
        File targetDir = new File(packageDir.getParentFile(), String.valueOf(version));

        // Any existing folder for this version is removed first, since File.renameTo can fail when
        // the target already exists.
        FileUtils.delete(targetDir);
        boolean success = packageDir.renameTo(targetDir);
        // renameTo reports failure through its return value rather than an exception, so it is
        // turned into a RuntimeException carrying the source path.
        if (!success) {
            throw new RuntimeException(decode(54, 86, 570) + packageDir.getAbsolutePath());
        }
        return callback.onResult(new Pair<>(renamePair.second.getChannel(), version));
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        return renameToVersion(callback, (Pair<File, UpdatePackage>) args);
    }

    // Decodes an XOR-masked string from the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

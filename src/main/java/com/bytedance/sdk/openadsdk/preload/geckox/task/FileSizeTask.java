package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileSizes;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Task that reports the installed version of each named channel under rootDir/subDir, keeping
 * the order and any duplicates of the given names.
 */
public class FileSizeTask extends Task {
    private static short[] encoded = {1534, 1532, 1530, 1522, 1526, 1460, 1533, 1532, 1531, 1516, 1534, 1460, 1517,
            1528, 1534, 8918, 8916, 8901, 8849, 8925, 8926, 8914, 8912, 8925, 8849, 8914, 8921, 8912, 8927, 8927, 8916,
            8925, 8849, 8903, 8916, 8899, 8898, 8920, 8926, 8927, 8843};

    private File rootDir;
    private String subDir;

    public Object computeFileSizes(PipelineChain<List<Pair<String, Long>>> callback, List<String> fileNames)
            throws Exception {
        GeckoLogger.debug(decode(0, 15, 1433), decode(15, 41, 8881), fileNames);

        File workDir = new File(rootDir, subDir);

        List<Pair<String, Long>> fileSizes = new ArrayList<>();

        for (String fileName : fileNames) {
            Long fileSize = FileSizes.latestVersion(new File(workDir, fileName));
            // A missing version is reported as 0, so every requested name gets exactly
            // one entry.
            fileSizes.add(new Pair<>(fileName, fileSize == null ? 0 : fileSize));
        }
        return callback.onResult(fileSizes);
    }

    @Override
    protected void setArgs(Object... args) {
        super.setArgs(args);
        // Expects args[0] to be a File and args[1] a String; any other type throws
        // ClassCastException.
        rootDir = (File) args[0];
        subDir = (String) args[1];
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        return computeFileSizes(callback, (List<String>) args);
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

/*
 * Builds a map from each access key in subDirs to the channel folders under rootDir/accessKey,
 * pairing each folder with the value FileSizes.latestVersion returns for it, then hands the map to
 * the pipeline callback. setArgs must run before run, because collectDirSizes reads rootDir and
 * subDirs. The string passed to run is only written to the debug log.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileSizes;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task that, for each access key in subDirs, lists the installed version of each channel directory
 * directly under rootDir/accessKey.
 */
public class DirSizeTask extends Task {
    /**
     * Character table read only through decode; each call takes a start/end slice and an XOR key.
     */
    private static short[] encoded = {1673, 1675, 1677, 1669, 1665, 1731, 1674, 1675, 1676, 1691, 1673, 1731, 1690,
            1679, 1673, 6951, 6949, 6964, 7008, 6956, 6959, 6947, 6945, 6956, 7008, 6947, 6952, 6945, 6958, 6958, 6949,
            6956, 7008, 6966, 6949, 6962, 6963, 6953, 6959, 6958, 7034};

    private File rootDir;
    private List<String> subDirs;

    public Object collectDirSizes(PipelineChain<Map<String, List<Pair<String, Long>>>> callback, String subDir)
            throws Exception {
        GeckoLogger.debug(decode(0, 15, 1774), decode(15, 41, 6976), subDir);

        Map<String, List<Pair<String, Long>>> dirSizes = new HashMap<>();

        for (String accessKey : subDirs) {
            File accessDir = new File(rootDir, accessKey);
            // list() returns null when the path is missing or is not a directory; the check below
            // turns that into an empty list.
            String[] channelArray = accessDir.list();

            List<Pair<String, Long>> list = new ArrayList<>();

            if (channelArray != null && channelArray.length > 0) {
                for (String channel : channelArray) {
                    File channelDir = new File(accessDir, channel);
                    // Plain files beside the channel folders are skipped; only directories count
                    // as channels.
                    if (!channelDir.isDirectory()) {
                        continue;
                    }
                    Long size = FileSizes.latestVersion(channelDir);
                    // A channel without a version is left out rather than reported as 0.
                    if (size != null) {
                        list.add(new Pair<>(channel, size));
                    }
                }
            }
            // Every access key gets an entry, even an empty list. A key repeated in subDirs
            // replaces its earlier entry.
            dirSizes.put(accessKey, list);
        }
        return callback.onResult(dirSizes);
    }

    @Override
    protected void setArgs(Object... args) {
        super.setArgs(args);
        rootDir = (File) args[0];
        // Unchecked cast: a list holding non-String elements fails with ClassCastException once
        // the loop reads them.
        subDirs = (List<String>) args[1];
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        return collectDirSizes(callback, (String) args);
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

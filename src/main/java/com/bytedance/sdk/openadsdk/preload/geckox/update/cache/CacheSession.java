package com.bytedance.sdk.openadsdk.preload.geckox.update.cache;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * One update pass under a cache strategy: when it finishes, each access key keeps at most the
 * limit of channels, the most recently updated ones.
 */
public class CacheSession {
    private CacheStrategy strategy;
    private File rootDir;
    private List<String> accessKeys;

    public void start(CacheStrategy strategy, File rootDir, List<String> accessKeys) {
        this.strategy = strategy;
        this.rootDir = rootDir;
        this.accessKeys = accessKeys;
    }

    public void finish() {
        if (strategy == null || accessKeys == null) {
            return;
        }
        for (String accessKey : accessKeys) {
            File[] channels = new File(rootDir, accessKey).listFiles(File::isDirectory);
            if (channels == null || channels.length <= strategy.limit) {
                continue;
            }
            Arrays.sort(channels, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = strategy.limit; i < channels.length; i++) {
                FileUtils.delete(channels[i]);
            }
        }
    }
}

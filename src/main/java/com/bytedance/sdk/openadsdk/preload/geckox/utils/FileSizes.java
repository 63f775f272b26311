package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the versions installed in a channel folder: its sub-folders named by a version number.
 */
public class FileSizes {

    public static List<Long> getVersions(File channelDir) {
        List<Long> versions = new ArrayList<>();
        File[] files = channelDir.listFiles();
        if (files == null) {
            return versions;
        }
        for (File f : files) {
            if (!f.isDirectory()) {
                continue;
            }
            try {
                versions.add(Long.parseLong(f.getName()));
            } catch (NumberFormatException ignored) {
            }
        }
        return versions;
    }

    /**
     * The highest installed version, or null when there is none.
     */
    public static Long latestVersion(File channelDir) {
        Long latest = null;
        for (Long version : getVersions(channelDir)) {
            if (latest == null || version > latest) {
                latest = version;
            }
        }
        return latest;
    }
}

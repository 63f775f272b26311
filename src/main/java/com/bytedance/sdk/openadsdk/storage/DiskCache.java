package com.bytedance.sdk.openadsdk.storage;

import java.io.File;

/**
 * Files written to a cache directory, kept under a size limit.
 */
public interface DiskCache {
    void addFile(File file);
}

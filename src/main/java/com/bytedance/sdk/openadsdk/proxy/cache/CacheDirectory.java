package com.bytedance.sdk.openadsdk.proxy.cache;

import java.io.File;

/**
 * A cache folder that is never trimmed.
 */
public class CacheDirectory extends CacheStorage {
    public CacheDirectory(File directory) {
        super(directory);
    }
}

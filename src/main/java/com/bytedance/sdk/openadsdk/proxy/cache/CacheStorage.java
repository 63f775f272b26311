package com.bytedance.sdk.openadsdk.proxy.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A folder of cache files, one per key. Keys in use by a task are counted, so that trimming
 * leaves them alone.
 */
public abstract class CacheStorage {
    public final File directory;
    private final Map<String, Integer> inUse = new HashMap<>();

    protected CacheStorage(File directory) {
        this.directory = directory;
    }

    public File getFile(String key) {
        return new File(directory, key);
    }

    /**
     * Null when the folder can't be made.
     */
    public File getWritableFile(String key) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        return getFile(key);
    }

    public void startUsing(String key) {
        synchronized (inUse) {
            Integer count = inUse.get(key);
            inUse.put(key, count == null ? 1 : count + 1);
        }
    }

    public void stopUsing(String key) {
        synchronized (inUse) {
            Integer count = inUse.get(key);
            if (count == null || count <= 1) {
                inUse.remove(key);
            } else {
                inUse.put(key, count - 1);
            }
        }
        onReleased(key);
    }

    protected boolean isUsing(String key) {
        synchronized (inUse) {
            return inUse.containsKey(key);
        }
    }

    protected void onReleased(String key) {
    }
}

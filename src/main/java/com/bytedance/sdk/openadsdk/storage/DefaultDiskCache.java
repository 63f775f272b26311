package com.bytedance.sdk.openadsdk.storage;

import com.bytedance.sdk.openadsdk.executor.TaskExecutor;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the added files in use order and deletes the least recently added ones once their total
 * size passes the limit; with async on, the trimming runs on the SDK executor.
 */
public class DefaultDiskCache implements DiskCache {
    private static final long DEFAULT_LIMIT = 50L * 1024 * 1024;
    private final long maxBytes;
    private final boolean async;
    private final Map<String, File> files = new LinkedHashMap<>(16, 0.75f, true);

    public DefaultDiskCache() {
        this(DEFAULT_LIMIT, false);
    }

    public DefaultDiskCache(long maxBytes, boolean async) {
        this.maxBytes = maxBytes;
        this.async = async;
    }

    @Override
    public void addFile(File file) {
        if (file == null) {
            return;
        }
        synchronized (files) {
            files.put(file.getAbsolutePath(), file);
        }
        if (async) {
            TaskExecutor.getInstance().execute(this::trim);
        } else {
            trim();
        }
    }

    private void trim() {
        synchronized (files) {
            long total = 0;
            for (File f : files.values()) {
                total += f.length();
            }
            for (Iterator<File> it = files.values().iterator(); it.hasNext() && total > maxBytes; ) {
                File oldest = it.next();
                total -= oldest.length();
                oldest.delete();
                it.remove();
            }
        }
    }
}

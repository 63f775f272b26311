/*
 * Adds trimming on release to CacheStorage's use counting. stopUsing calls onReleased, which sets
 * the file's modification time, tells every callback, then trims. Modification time is the recency
 * order, so a file that was just released counts as the newest. Callbacks get a full key set only
 * when trim deleted something. That set comes from a fresh directory listing, so it holds every
 * file name in the folder. All of this runs on the thread that released the key.
 */
package com.bytedance.sdk.openadsdk.proxy.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The video cache folder, kept under a byte limit: when a file is released, the least recently
 * used files not in use are deleted until the folder fits. Callbacks hear of each released file
 * and of every change to the set of cached keys.
 */
public class LruCacheDirectory extends CacheStorage {
    /**
     * Compared with the summed length of every file in the folder, including files in use.
     */
    private final long maxBytes;
    private final List<Callback> callbacks = new ArrayList<>();

    public LruCacheDirectory(File directory, long maxBytes) {
        super(directory);
        this.maxBytes = maxBytes;
    }

    public void register(Callback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    @Override
    protected void onReleased(String key) {
        // Touching the file before trim sorts it last, so it is deleted only after all older files
        // that are not in use.
        File file = getFile(key);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        // Runs on every release, even when no file exists for the key.
        for (Callback callback : callbacks()) {
            callback.onCacheAdded(key);
        }
        if (trim()) {
            Set<String> keys = new HashSet<>();
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    keys.add(f.getName());
                }
            }
            for (Callback callback : callbacks()) {
                callback.onCacheSetChanged(keys);
            }
        }
    }

    /**
     * True only when at least one file was deleted. Example: with a limit of 100, files a(40,
     * oldest), b(50) and c(30) total 120, and deleting a leaves 80. If a is in use, b goes
     * instead, which leaves 70.
     */
    private boolean trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return false;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        boolean changed = false;
        for (File f : files) {
            if (total <= maxBytes) {
                break;
            }
            if (!isUsing(f.getName())) {
                long length = f.length();
                // The total drops only when the delete succeeds, so a failed delete moves on to
                // the next oldest file.
                if (f.delete()) {
                    total -= length;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * The copy is taken under the lock, so callbacks run without holding it, and a register during
     * the loop does not change the list being walked.
     */
    private List<Callback> callbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    public interface Callback {
        void onCacheAdded(String key);

        void onCacheSetChanged(Set<String> keys);
    }
}

/*
 * Sends resource-path lookups under one root directory to PackageAccessor objects, one per
 * channel. The channel is the text before the first occurrence of a one-character marker in the
 * path. Each accessor is created on first use, cached in a map guarded by that map's own monitor,
 * and shared by later calls for the same channel. Once close runs, the closed flag makes
 * hasResource and openResource throw, and every cached accessor is released and dropped.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.resource;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfflineResourceManager {
    private static short[] $ = {3173, 3175, 3169, 3177, 3181, 3165, 3181, 3172, 3172, 3182, 3179, 3180, 3175, 3165, 3184, 3175, 3185, 3165, 3194, 951, 949, 949, 947, 933, 933, 1014, 957, 947, 943, 1014, 947, 955, 934, 930, 943, 5599, 27710, 20245, 4967, 4972, 4965, 4970, 4970, 4961, 4968, -5090, 5864, 5887, 5878, 5883, 5870, 5875, 5868, 5887, 5834, 5883, 5870, 5874, 5818, 5887, 5879, 5866, 5870, 5859, 3760, 3751, 3758, 3751, 3747, 3761, 3751, 3750, 8165, 8134, 8136, 8141, 8140, 8155, 796, 779, 770, 779, 783, 797, 779, 846, 792, 779, 796, 797, 775, 769, 768, 846, 796, 779, 797, 846, 770, 769, 783, 778, 779, 796, 6013, 5994, 5987, 5998, 6011, 5990, 6009, 5994, 5983, 5998, 6011, 5991, 5935, 5994, 5986, 6015, 6011, 6006, 9944, 9935, 9926, 9935, 9931, 9945, 9935, 9934};
    /**
     * Channel-to-accessor cache; every read, insert and clear holds this map's monitor.
     */
    private final Map<String, PackageAccessor> accessors = new HashMap();
    private String accessKey;
    /**
     * Set to true once by close and checked at the start of each lookup.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);
    private String rootDir;

    /**
     * An empty key throws RuntimeException. Otherwise the root is a key-named child of the given
     * directory or, when that directory is null, of a fixed subfolder under the app's files
     * directory.
     */
    public OfflineResourceManager(Context context, String str, File file) {
        if (!TextUtils.isEmpty(str)) {
            this.accessKey = str;
            if (file == null) {
                this.rootDir = new File(context.getFilesDir(), $(0, 19, 3074) + File.separator + str).getAbsolutePath();
            } else {
                this.rootDir = new File(file, str).getAbsolutePath();
            }
        } else {
            throw new RuntimeException($(19, 35, 982));
        }
    }

    /**
     * A path with no marker throws. If the marker sits at index 5, the first five characters are
     * the channel key.
     */
    private PackageAccessor getAccessor(String str) {
        int indexOf = str.indexOf($(35, 36, 5616));
        if (indexOf == -1) {
            throw new RuntimeException($(36, 46, 4868) + str);
        }
        String substring = str.substring(0, indexOf);
        // Look-up and creation happen under one lock, so two threads asking for the same channel
        // share a single accessor.
        synchronized (this.accessors) {
            PackageAccessor packageAccessor = this.accessors.get(substring);
            if (packageAccessor == null) {
                packageAccessor = new PackageAccessor(this.accessKey, this.rootDir, substring);
                this.accessors.put(substring, packageAccessor);
            }
            return packageAccessor;
        }
    }

    /**
     * The closed check comes first, so a closed manager throws its closed error even when the path
     * is empty.
     */
    public boolean hasResource(String str) throws Exception {
        if (!this.closed.get()) {
            if (TextUtils.isEmpty(str)) {
                throw new RuntimeException($(104, 122, 5903));
            }
            // The channel lookup and the accessor both use the trimmed path.
            return getAccessor(str.trim()).hasResource(str.trim());
        }
        throw new RuntimeException($(122, 130, 9898));
    }

    /**
     * Follows the same order of checks as hasResource; the returned stream comes from the
     * channel's source.
     */
    public InputStream openResource(String str) throws Exception {
        if (!this.closed.get()) {
            if (TextUtils.isEmpty(str)) {
                throw new RuntimeException($(46, 64, 5786));
            }
            return getAccessor(str.trim()).openResource(str.trim());
        }
        throw new RuntimeException($(64, 72, 3778));
    }

    /**
     * Because getAndSet returns the old value, only the first call logs and releases; later calls
     * do nothing.
     */
    public void close() throws Exception {
        if (!this.closed.getAndSet(true)) {
            GeckoLogger.debug($(72, 78, 8105), $(78, 104, 878));
            releaseAll();
        }
    }

    /**
     * If one release throws, the accessors after it are not released and the map is not cleared.
     */
    private void releaseAll() throws Exception {
        synchronized (this.accessors) {
            for (PackageAccessor accessor : this.accessors.values()) {
                accessor.release();
            }
            this.accessors.clear();
        }
    }

    /**
     * Builds a string whose length is end minus start, each character being the table entry at
     * that offset XORed with key.
     */
    private static String $(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}

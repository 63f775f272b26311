/*
 * Finds one channel's newest version directory under the root, picks a ResourceSource for it, and
 * serves existence checks and streams through that source. The first call does the resolving and
 * caches the result in the volatile packageDir, version and source fields. A channel found to have
 * no version is remembered as version -1, so later calls fail at once. Version scans and reference
 * changes run while holding a lock file in the channel directory. Release runs at most once,
 * whether called by OfflineResourceManager or by finalize; it drops the reference held on the
 * package and then hands the channel directory to FileCleaner.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.resource;

import com.bytedance.sdk.openadsdk.preload.geckox.update.FileCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.FileLockGuard;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.FileLockRefs;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.resource.source.DirectorySource;
import com.bytedance.sdk.openadsdk.preload.geckox.resource.source.FallbackSource;
import com.bytedance.sdk.openadsdk.preload.geckox.resource.source.ResourceSource;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileSizes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

class PackageAccessor {
    private static short[] $ = {8527, 8537, 8528, 8537, 8543, 8520, 8466, 8528, 8531, 8543, 8535, 1227, 1225, 1231, 1223, 1219, 1153, 1226, 1221, 1216, 1225, 1153, 1216, 1219, 1231, 1223, 657, 666, 659, 668, 668, 663, 670, 722, 644, 663, 640, 641, 667, 669, 668, 722, 670, 669, 659, 662, 663, 640, 722, 657, 670, 663, 659, 668, 6490, 6492, 6470, 6465, 6472, 6401, 6467, 6464, 6476, 6468, 4250, 4237, 4251, 4294, 4229, 4233, 4235, 4254, 8639, 8616, 8638, 8161, 8163, 8172, 8098, 8172, 8173, 8182, 8098, 8164, 8171, 8172, 8166, 8098, 8176, 8167, 8177, 8110, 8098, 8166, 8171, 8176, 8120, 8258, 8265, 8256, 8271, 8271, 8260, 8269, 8193, 8271, 8270, 8193, 8260, 8281, 8264, 8274, 8277, -8403, 8258, 8265, 8256, 8271, 8271, 8260, 8269, 8219, 1677, 1691, 1682, 1691, 1693, 1674, 1744, 1682, 1681, 1693, 1685, 8335, 8329, 8339, 8340, 8349, 8404, 8342, 8341, 8345, 8337};
    private volatile File packageDir;
    private volatile ResourceSource source;
    private volatile Long version;
    private String channel;
    /**
     * Guarded by getAndSet so release does its work once, even when finalize calls it again.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);
    private String rootDir;

    PackageAccessor(String accessKey, String rootDir, String channel) {
        this.rootDir = rootDir;
        this.channel = channel;
    }

    /**
     * Resolves or reuses the source, then removes the channel prefix so the source gets a path
     * relative to the package. For a channel of length 2, the name passed on starts at index 3 of
     * the path.
     */
    final boolean hasResource(String str) throws Exception {
        ResourceSource resourceSource = resolveSource(this.channel);
        return resourceSource.hasFile(stripPrefix(this.channel, str));
    }

    final InputStream openResource(String str) throws Exception {
        ResourceSource resourceSource = resolveSource(this.channel);
        return resourceSource.openFile(stripPrefix(this.channel, str));
    }

    void release() throws Exception {
        if (!this.closed.getAndSet(true)) {
            deleteCache();
        }
    }

    /**
     * Under this object's lock the source is built once. A version directory with a subdirectory
     * of one fixed name gets a DirectorySource; one with a regular file of another fixed name gets
     * a FallbackSource. The directory test wins when both exist. Anything else throws with the
     * directory path, and a channel with no version throws FileNotFoundException.
     */
    private ResourceSource resolveSource(String str) throws Exception {
        synchronized (this) {
            if (this.source == null) {
                File prepareVersionDir = prepareVersionDir(str);
                if (prepareVersionDir != null) {
                    File file = new File(prepareVersionDir, $(64, 72, 4328));
                    File file2 = new File(prepareVersionDir, $(72, 75, 8653));
                    if (file2.exists() && file2.isDirectory()) {
                        this.source = new DirectorySource(prepareVersionDir);
                    } else if (file.exists() && file.isFile()) {
                        this.source = new FallbackSource(prepareVersionDir);
                    } else {
                        throw new RuntimeException($(75, 97, 8066) + prepareVersionDir.getAbsolutePath());
                    }
                } else {
                    throw new FileNotFoundException($(97, 122, 8225) + str);
                }
            }
        }
        // This read happens outside the lock; because the field is volatile, the value set inside
        // the lock is visible to every thread.
        return this.source;
    }

    /**
     * Holds the channel's lock file while the reference on a file under packageDir is released. If
     * no version was ever resolved, it returns from inside the try: the finally still frees the
     * lock, but the cleaner below is skipped. The cleaner runs only after the lock is released.
     */
    private void deleteCache() throws Exception {
        FileLockGuard lock = FileLockGuard.acquire(this.rootDir + File.separator + this.channel + File.separator + $(0, 11, 8508));
        GeckoLogger.debug($(11, 26, 1196), $(26, 54, 754));
        try {
            if (this.packageDir == null) {
                return;
            }
            FileLockRefs.release(this.packageDir.getAbsolutePath() + File.separator + $(54, 64, 6447));
        } finally {
            lock.release();
        }
        FileCleaner.clean(this.rootDir + File.separator + this.channel);
    }

    /**
     * Returns the cached packageDir without locking the file. Otherwise it asks
     * FileSizes.latestVersion for the newest version in the channel directory while holding the
     * channel lock file. For version 7, packageDir becomes <root>/<channel>/7, and a reference on
     * a fixed-name file inside it is retained.
     */
    private File prepareVersionDir(String str) throws Exception {
        synchronized (this) {
            if (this.packageDir == null) {
                // -1 marks a channel already found to have no usable version
                if (this.version != null && this.version.longValue() == -1) {
                    return null;
                }
                FileLockGuard lock = FileLockGuard.acquire(this.rootDir + File.separator + str + File.separator + $(122, 133, 1790));
                try {
                    if (this.version == null) {
                        this.version = FileSizes.latestVersion(new File(this.rootDir, str));
                    }
                    if (this.version != null) {
                        File file = new File(this.rootDir, File.separator + str + File.separator + this.version + File.separator + $(133, 143, 8442));
                        this.packageDir = file.getParentFile();
                        FileLockRefs.retain(file.getAbsolutePath());
                        return this.packageDir;
                    }
                    // Stores the -1 marker so later calls return null without taking the file lock
                    // or scanning again.
                    this.version = -1L;
                    return null;
                } finally {
                    lock.release();
                }
            } else {
                return this.packageDir;
            }
        }
    }

    // Removes the leading "<channel><separator>" part of a resource path.
    private String stripPrefix(String str, String str2) {
        // The path must start with the channel plus one more character. A shorter string makes
        // substring throw StringIndexOutOfBoundsException.
        return str2.substring(str.length() + 1);
    }

    /**
     * Releases an accessor that is collected without ever being released. Errors go to
     * ErrorReporter instead of out of finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            release();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Builds a string of end minus start characters, each being a table entry XORed with key.
     */
    private static String $(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}

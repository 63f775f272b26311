/*
 * Caches image bytes under hashed URL keys at two levels: a shared in-memory LruCache that counts
 * entries by byte length, and files in one of two lazily created cache directories, each tracked
 * by its own DiskCache. Callers get the singleton from getInstance, turn a URL into a key with
 * toCacheKey, store with put (which picks the internal or external path from
 * ImageLoader.memoryCacheEnabled) and read back with getInternal, getExternal or getFile. Every
 * file write goes to a temporary sibling file that is then renamed into place, and GIF data is
 * never kept in memory. Each public instance method locks on the instance, so a nested call such
 * as put into putInternal reenters the same monitor.
 */
package com.bytedance.sdk.openadsdk.image;

import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bytedance.sdk.core.SdkFacade;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.storage.DefaultDiskCache;
import com.bytedance.sdk.openadsdk.storage.DiskCache;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public class ResourceCache {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile ResourceCache instance;
    // 将url映射为字符串
    private WeakHashMap<String, String> keyMap = new WeakHashMap<String, String>();

    // 内存缓存
    private final LruCache<String, CacheEntry> memoryCache = new LruCache<String, CacheEntry>(5 * 1024 * 1024) {
        // Weighs an entry by its byte count so the 5 * 1024 * 1024 budget acts as roughly 5 MB of
        // image data; for example, a 204,800-byte image uses 204,800 of the 5,242,880 units.
        protected int sizeOfEntry(String k, CacheEntry v) {
            int size = 0;
            if (v.data != null) {
                size += v.data.length;
            }

            // A null or empty data array gives size 0, which falls back to LruCache's default
            // weight of 1 per entry rather than letting the entry weigh nothing.
            if (size == 0) {
                return super.sizeOf(k, v);
            } else {
                return size;
            }
        }

        // Only a true eviction (evicted == true) clears the old entry's bytes; replacing a key
        // through put leaves the old entry intact. A CacheEntry already handed to a caller can
        // therefore have its data become null later.
        protected void onEntryRemoved(boolean evicted, String k, CacheEntry oldBitmap, CacheEntry newBitmap) {
            super.entryRemoved(evicted, k, oldBitmap, newBitmap);
            if (evicted && oldBitmap != null) {
                oldBitmap.data = null;
            }
        }

        // LruCache calls this hook to weigh entries; it forwards to sizeOfEntry.
        @Override
        protected int sizeOf(String key, CacheEntry value) {
            return sizeOfEntry(key, value);
        }

        // LruCache calls this hook after an eviction, removal or replacement; it forwards to
        // onEntryRemoved.
        @Override
        protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            onEntryRemoved(evicted, key, oldValue, newValue);
        }
    };

    // 内部目录写入时使用，限制大小
    private final DiskCache sizeLimitedDiskCache = new DefaultDiskCache(20L * 1024 * 1024, true);

    // 外部目录写入时使用
    private final DiskCache diskCache = new DefaultDiskCache();


    // 缓存路径
    private static String externalDir;
    /**
     * Both directory paths are static, so all callers share them once resolved; an empty value
     * means the path is not resolved yet or resolution produced nothing, and it is retried on the
     * next lookup.
     */
    private static String internalDir;

    /**
     * Stores the bytes in memory (unless GIF) and, if no usable file exists yet, in the
     * external-side directory, registering the file with the unbounded diskCache. Empty key or
     * null data returns without doing anything.
     */
    public void putExternal(String key, byte[] imageData) {
        synchronized (this) {
            Logger.debug(decrypt(318, 330, 5173), decrypt(330, 359, 4886) + key);
            if (TextUtils.isEmpty(key) || imageData == null) {
                return;
            }

            // GIF bytes skip the memory cache but are still written to disk below.
            if (!isGifData(imageData)) {
                try {
                    memoryCache.put(key, new CacheEntry(imageData));
                } catch (Throwable e) {
                   Logger.error(decrypt(359, 367, 7612), decrypt(367, 396, 4564), e);
                }
            }

            File file = new File(getExternalDir(), key);
            // An existing regular file with length above 0 is kept unchanged, so a repeated put
            // with new bytes only refreshes the memory copy; a missing, non-regular or zero-length
            // file is rewritten.
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // not exist
               Logger.debug(decrypt(396, 408, 4103), decrypt(408, 440, 7453) + file.getPath());
                // The temporary name is the target path plus a four-character suffix; deleting it
                // first drops any leftover from an earlier failed write.
                File tmpFile = new File(file + decrypt(440, 444, 473));
                tmpFile.delete();
                FileOutputStream os = null;
                try {
                    tmpFile.createNewFile();
                    os = new FileOutputStream(tmpFile);
                    os.write(imageData);
                    os.flush();

                    // The rename happens only when the temporary file holds data, and any
                    // zero-length target is deleted first so the rename can replace it.
                    if (tmpFile.exists() && tmpFile.length() > 0) {
                        if (file.exists()) {
                            file.delete();
                        }
                        tmpFile.renameTo(file);
                    }
                    // Registration with diskCache runs after the rename attempt, whether or not
                    // the rename took place.
                    diskCache.addFile(file);
                } catch (Throwable e) {
                    // On any failure both files are removed, so no partly written file is left
                    // under the key.
                    tmpFile.delete();
                    file.delete();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            // IGNORE
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves a cache subdirectory named name and creates it if needed, returning its absolute
     * path. An empty name returns "" at once, and any exception on the external branch leaves
     * whatever path had been set so far, possibly "".
     */
    private static String createDir(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String dir = "";

        // 判断设置的数据存储模式
        int temp = AdSdkManager.getSettings().getWebMode();
        // Web mode 1 always uses the app cache directory supplied by SdkFacade, never external
        // storage.
        if (temp == 1) {

            File cacheDir = new File(SdkFacade.getCacheDir(AdSdkManager.getContext()), name);
            cacheDir.mkdirs();
            dir = cacheDir.getAbsolutePath();

        } else {
            // External storage counts as usable when its state equals a fixed expected value or
            // when it is not removable.
            boolean isExternalAvailable = decrypt(19, 26, 2811).equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable();

            File cacheDir = null;
            try {
                if (isExternalAvailable) {
                   Logger.debug(decrypt(26, 38, 5421), decrypt(38, 55, 767));
                    cacheDir = new File(AdSdkManager.getContext().getExternalCacheDir(), name);
                    cacheDir.mkdirs();
                    dir = cacheDir.getAbsolutePath();
                }
                // cacheDir is still null only when external storage was judged unusable, so this
                // is the internal fallback.
                if (cacheDir == null) {
                    cacheDir = new File(SdkFacade.getCacheDir(AdSdkManager.getContext()), name);
                    cacheDir.mkdirs();
                    dir = cacheDir.getAbsolutePath();
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return dir;
    }

    /**
     * Resolves the directory on first use and reuses it afterwards; an empty result is resolved
     * again on the next call.
     */
    private static String getExternalDir() {
        if (TextUtils.isEmpty(externalDir)) {
            externalDir = createDir(decrypt(12, 19, 3604));
        }
        return externalDir;
    }

    private static String getInternalDir() {
        if (TextUtils.isEmpty(internalDir)) {
            internalDir = createDir(decrypt(0, 12, 6335));
        }
        return internalDir;
    }

    /**
     * Same flow as putExternal, but writes under the internal-side directory and registers the
     * file with sizeLimitedDiskCache, the cache constructed with a 20 * 1024 * 1024 figure.
     */
    public void putInternal(String key, byte[] imageData) {
        synchronized (this) {
           Logger.debug(decrypt(444, 456, 3370), decrypt(456, 485, 5351) + key);
            if (TextUtils.isEmpty(key) || imageData == null) {
                return;
            }

            if (!isGifData(imageData)) {
                try {
                    memoryCache.put(key, new CacheEntry(imageData));
                } catch (Throwable e) {
                   Logger.error(decrypt(485, 493, 1662), decrypt(493, 522, 3464), e);
                }
            }

           Logger.debug(decrypt(522, 534, 2694), decrypt(534, 575, 6546) + getInternalDir());
            File file = new File(getInternalDir(), key);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // not exist
                File tmpFile = new File(file + decrypt(618, 622, 2209));
                tmpFile.delete();
                FileOutputStream os = null;
                try {
                    tmpFile.createNewFile();
                    os = new FileOutputStream(tmpFile);
                    os.write(imageData);
                    os.flush();
                    Logger.debug(decrypt(622, 634, 503), decrypt(634, 659, 1203) + key);
                    if (tmpFile.exists() && tmpFile.length() > 0) {
                        if (file.exists()) {
                            file.delete();
                        }
                        tmpFile.renameTo(file);
                    }
                    // 确保 DiskCache 中含有该文件的信息
                    if (sizeLimitedDiskCache != null) {
                        sizeLimitedDiskCache.addFile(file);
                    }
                } catch (Throwable e) {
                    tmpFile.delete();
                    file.delete();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            // IGNORE
                        }
                    }
                }
            } else {
               // Reached when a non-empty file already exists; only the memory copy was refreshed
               // above.
               Logger.debug(decrypt(575, 587, 1853), decrypt(587, 618, 7111) + key);
            }
        }
    }

    /**
     * Looks up the memory cache first and then the internal-side file, returning null for an empty
     * key, a missing file or a read failure.
     */
    public CacheEntry getInternal(String key) {
        synchronized (this) {
           Logger.debug(decrypt(133, 145, 2314), decrypt(145, 164, 7870) + key);
            if (!TextUtils.isEmpty(key)) {
                CacheEntry cache = memoryCache.get(key);
                if (cache != null) {
                    return cache;
                }

               Logger.debug(decrypt(164, 176, 3681), decrypt(176, 204, 6280) + getInternalDir() + decrypt(204, 209, 6672) + key);
                File file = new File(getInternalDir(), key);
                try {
                    // FileUtils.touch is called on the file before it is read; any exception it
                    // throws is printed and the read goes on.
                    FileUtils.touch(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(file);
                        // The buffer is sized to the whole file by narrowing its long length to
                        // int, and a single channel read fills it.
                        ByteBuffer buffer = ByteBuffer.allocate((Long.valueOf(file.length())).intValue());
                        is.getChannel().read(buffer);
                        byte[] fileData = buffer.array();
                        // A disk hit is returned without being placed in memory; only when this
                        // first construction throws is it retried and the new entry cached in
                        // memory.
                        try {
                            return new CacheEntry(fileData);
                        } catch (Throwable t) {
                            // 创建失败时重试，并放入内存缓存
                            if (fileData != null) {
                                CacheEntry ce = new CacheEntry(fileData);
                                memoryCache.put(key, ce);
                               Logger.debug(decrypt(209, 221, 4437), decrypt(221, 250, 6785) + key);
                                return ce;
                            }
                        }
                    } catch (Throwable e) {
                       Logger.error(decrypt(250, 258, 9081), decrypt(258, 277, 9822), e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
                // Reached after a miss or a failed read, just before returning null.
                Logger.debug(decrypt(277, 289, 2548), decrypt(289, 318, 9978) + key);
            }
            return null;
        }
    }

    /**
     * Same lookup order as getInternal against the external-side directory, without the touch call
     * and without the debug logging.
     */
    public CacheEntry getExternal(String key) {
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) {
                CacheEntry cache = memoryCache.get(key);
                if (cache != null) {
                    return cache;
                }

                File file = new File(getExternalDir(), key);
                if (file.exists()) {
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(file);
                        // As in getInternal, the whole file is read with one channel read into a
                        // buffer of its narrowed length.
                        ByteBuffer buffer = ByteBuffer.allocate((Long.valueOf(file.length())).intValue());
                        is.getChannel().read(buffer);
                        byte[] fileData = buffer.array();
                        try {
                            return new CacheEntry(fileData);
                        } catch (Throwable t) {
                            // 创建失败时重试，并放入内存缓存
                            if (fileData != null) {
                                CacheEntry ce = new CacheEntry(fileData);
                                memoryCache.put(key, ce);
                                return ce;
                            }
                        }
                    } catch (Throwable e) {
                        Logger.error(decrypt(55, 63, 7640), decrypt(63, 82, 1917), e);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the file for key in the directory chosen by isInternal, or null when the key is
     * empty or the file is missing or empty; the memory cache is not consulted.
     */
    public File getFile(String key, boolean isInternal) {
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) {
                File file;
                if (isInternal) {
                    file = new File(getInternalDir(), key);
                } else {
                    file = new File(getExternalDir(), key);
                }
                if (file.exists() && file.length() > 0) {
                    return file;
                }
            }
            return null;
        }
    }

    /**
     * ImageLoader.memoryCacheEnabled selects the target: true stores through putInternal, false
     * through putExternal. Both still place non-GIF data in the memory cache.
     */
    public void put(String key, byte[] data) {
        synchronized (this) {
            Logger.debug(decrypt(96, 108, 4), decrypt(108, 133, 9118) + ImageLoader.memoryCacheEnabled);
            if (ImageLoader.memoryCacheEnabled) {
                putInternal(key, data);
            } else {
                putExternal(key, data);
            }
        }
    }

    /**
     * Maps a URL to a cache key by rewriting one fixed prefix when present and hashing the result
     * with HashUtils.hash; an empty url returns null.
     */
    public String toCacheKey(String url, int scaleWidth, int scaleHeight, ImageView.ScaleType scaleType) {
        synchronized (this) {
            if (!TextUtils.isEmpty(url)) {
                String temp = url;
                if (temp.startsWith(decrypt(82, 87, 2215))) {
                    temp = temp.replaceFirst(decrypt(87, 92, 2349), decrypt(92, 96, 2987));
                }

                // A previous hash for the same normalized URL is returned from keyMap; because
                // keyMap is a WeakHashMap, an entry can vanish once its key string is no longer
                // strongly held, and the hash is then recomputed.
                String tmpKey = keyMap.get(temp);
                if (!TextUtils.isEmpty(tmpKey)) {
                    return tmpKey;
                }
                // 目前只针对url做键缓存管理
                String key = HashUtils.hash(temp);
                keyMap.put(temp, key);
                return key;
            }
            return null;
        }
    }

    private ResourceCache() {

    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the class lock stops two threads from each creating one.
     */
    public static ResourceCache getInstance() {
        if (instance == null) {
            synchronized (ResourceCache.class) {
                if (instance == null) {
                    instance = new ResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * Detects GIF data by the ASCII signature in the first three bytes; for example
     * {'G','I','F','8','9','a'} gives true, while null or an array shorter than three bytes gives
     * false.
     */
    private boolean isGifData(byte[] imageData) {
        if (imageData != null && imageData.length >= 3) {
            return imageData[0] == 'G' && imageData[1] == 'I' && imageData[2] == 'F';
        }
        return false;
    }

    /**
     * Wraps raw image bytes; data is package-visible so the memory cache's eviction hook can clear
     * it.
     */
    public static class CacheEntry {
        byte[] data;

        public CacheEntry(byte[] data) {
            this.data = data;
        }

    }

    /**
     * Holds the text used for log tags, log messages, path names and the external storage state
     * check, each as a run of shorts that decrypt turns back into a String.
     */
    private static short[] encodedStrings = {6348, 6351, 6355, 6366, 6348, 6359, 6368, 6358, 6354, 6366, 6360, 6362, 3696, 3709, 3687, 3711, 3667, 3709, 3698, 2710, 2708, 2702, 2709, 2703, 2718, 2719, 5470, 5469, 5441, 5452, 5470, 5445, 5473, 5442, 5452, 5449, 5484, 5449, 23980, 22951, 21975, 23529, -28137, 22951, 21079, 23689, 19691, 24063, 24240, 26576, 25086, 23529, -28137, 22951, 21079, 7583, 7601, 7614, 7579, 7609, 7611, 7600, 7613, 1818, 1812, 1819, 1854, 1820, 1822, 1813, 1816, 1885, 1818, 1816, 1801, 1885, 1816, 1807, 1807, 1810, 1807, 1885, 2255, 2259, 2259, 2263, 2260, 2373, 2393, 2393, 2397, 2398, 3011, 3039, 3039, 3035, 119, 116, 104, 101, 119, 108, 72, 107, 101, 96, 69, 96, 9150, 9198, 9195, 9194, 9150, 9177, 9207, 9208, 9170, 9201, 9215, 9210, 9211, 9196, 9136, 9203, 9175, 9197, 9165, 9198, 9215, 9202, 9197, 9206, 9150, 2425, 2426, 2406, 2411, 2425, 2402, 2374, 2405, 2411, 2414, 2379, 2414, 7838, 7929, 7895, 7896, 7933, 7903, 7901, 7894, 7899, 7838, 7897, 7899, 7882, 7838, 7838, 7893, 7899, 7879, 7838, 3602, 3601, 3597, 3584, 3602, 3593, 3629, 3598, 3584, 3589, 3616, 3589, 6312, 6351, 6369, 6382, 6347, 6377, 6379, 6368, 6381, 6312, 22086, 26523, 17360, 32015, 22142, 22181, -25793, 19294, 20086, 27343, 26024, 32728, -6268, 20086, 27343, -27289, 18188, 22194, 6704, 6779, 6773, 6761, 6704, 4390, 4389, 4409, 4404, 4390, 4413, 4377, 4410, 4404, 4401, 4372, 4401, 6817, 6854, 6888, 6887, 6850, 6880, 6882, 6889, 6884, 6817, 21583, 26002, 16857, 32518, 21623, 21676, -26314, 18775, 19583, 26822, 26529, 32209, 30865, 18462, 6817, 6890, 6884, 6904, 6817, 9022, 8976, 8991, 9018, 8984, 8986, 8977, 8988, 9785, 9783, 9784, 9757, 9791, 9789, 9782, 9787, 9854, 9785, 9787, 9770, 9854, 9787, 9772, 9772, 9777, 9772, 9854, 2439, 2436, 2456, 2453, 2439, 2460, 2488, 2459, 2453, 2448, 2485, 2448, 9946, 9917, 9875, 9884, 9913, 9883, 9881, 9874, 9887, 9946, 23017, 32162, 17277, 26636, 26839, 26871, 32162, 29138, -21217, 28676, 21693, 23514, 16810, 9946, 9946, 9873, 9887, 9859, 9946, 5190, 5189, 5209, 5204, 5190, 5213, 5241, 5210, 5204, 5201, 5236, 5201, 4918, 4945, 4991, 4976, 4949, 4983, 4981, 4990, 4979, 4918, 4966, 4963, 4962, 4918, 20240, 17896, 24913, 28214, 29766, 23755, 18510, 16678, 29754, 17446, 4918, 4989, 4979, 4975, 4918, 7675, 7637, 7642, 7679, 7645, 7647, 7636, 7641, 4531, 4541, 4530, 4503, 4533, 4535, 4540, 4529, 4596, 4537, 4504, 4518, 4513, 4503, 4533, 4535, 4540, 4529, 4602, 4516, 4513, 4512, 4596, 4529, 4518, 4518, 4539, 4518, 4596, 4212, 4215, 4203, 4198, 4212, 4207, 4171, 4200, 4198, 4195, 4166, 4195, 7485, 7514, 7540, 7547, 7518, 7548, 7550, 7541, 7544, 7485, 7533, 7528, 7529, 7485, 16667, 19427, 28506, 24637, 31309, 21184, 17989, 20269, 31281, 18989, 7485, 7529, 7548, 7535, 7546, 7544, 7529, 7485, 503, 429, 436, 425, 3417, 3418, 3398, 3403, 3417, 3394, 3430, 3397, 3403, 3406, 3435, 3406, 5319, 5280, 5262, 5249, 5284, 5254, 5252, 5263, 5250, 5319, 5271, 5266, 5267, 5319, 18657, 16921, 26272, 27079, 29623, 23354, 20415, 18135, 29643, 17367, 5319, 5260, 5250, 5278, 5319, 1593, 1559, 1560, 1597, 1567, 1565, 1558, 1563, 3567, 3553, 3566, 3531, 3561, 3563, 3552, 3565, 3496, 3557, 3524, 3578, 3581, 3531, 3561, 3563, 3552, 3565, 3494, 3576, 3581, 3580, 3496, 3565, 3578, 3578, 3559, 3578, 3496, 2805, 2806, 2794, 2791, 2805, 2798, 2762, 2793, 2791, 2786, 2759, 2786, 6578, 6613, 6651, 6644, 6609, 6643, 6641, 6650, 6647, 6578, 6626, 6631, 6630, 6578, 22095, 17098, 19362, 32446, 20130, 20332, 27605, 28438, 25778, 32450, -27523, 17942, 6578, 6645, 6647, 6630, 6609, 6643, 6641, 6650, 6647, 6614, 6651, 6624, 6586, 6587, 6578, 1870, 1869, 1873, 1884, 1870, 1877, 1905, 1874, 1884, 1881, 1916, 1881, 7143, 7040, 7086, 7073, 7044, 7078, 7076, 7087, 7074, 7143, 7095, 7090, 7091, 7143, 31979, 19703, 27971, 7072, 7086, 7073, 26343, 31895, 21794, 18445, 16543, 19695, 7143, 7084, 7074, 7102, 7143, 2191, 2261, 2252, 2257, 388, 391, 411, 406, 388, 415, 443, 408, 406, 403, 438, 403, 1171, 1268, 1242, 1237, 1264, 1234, 1232, 1243, 1238, 1171, 1219, 1222, 1223, 1171, 21069, 30452, 31123, 25571, 21802, 21974, 25503, 21379, 26275, 22060, 1171};

    /**
     * Builds a String of j - i chars, XORing each short from index i up to but not including j
     * with k; decrypt(82, 87, 2215), for example, yields five characters.
     */
    private static String decrypt(int i, int j, int k) {
        char[] ac = new char[j - i];
        for (int l = 0; l < j - i; l++) {
            ac[l] = (char) (k ^ encodedStrings[i + l]);
        }
        return new String(ac);
    }

}

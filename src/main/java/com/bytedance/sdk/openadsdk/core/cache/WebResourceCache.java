/*
 * Keeps offline web resource packages on disk and serves their files to a WebView by URL. preload
 * downloads an archive for an ad's page URL on a worker thread, checks that no entry escapes the
 * resource directory, unzips it, and then reads an encrypted metadata file into metaCache. warmUp
 * fills metaCache once from every existing package and then sets ready. Only after that does
 * loadCachedResponse map a request URL to a file in the package directory named by the page URL's
 * MD5, returning the file only if its MD5 matches the metadata. Outcomes reach ResultCallback on
 * the main thread and are reported through CacheReporter.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.request.download.DownloadListener;
import com.bytedance.sdk.openadsdk.core.CryptoKey;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.CryptoUtils;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.network.RequestManager;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.MimeTypeUtils;
import com.bytedance.sdk.openadsdk.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 离线资源包加载器。
 * 预读缓存目录下各资源md5目录中的元数据文件。
 */
public class WebResourceCache {
    /**
     * Holds per-ad timing from the start of preload, keyed by AdInfo. An entry is removed when the
     * download answers or when the page is already cached, and the removed object is the one the
     * unpack task fills in.
     */
    private Map<AdInfo, TimeStats> timings = Collections.synchronizedMap(new HashMap<AdInfo, TimeStats>());

    /**
     * Returns true only when warmUp has finished, the ad has a URL, metadata for that URL's MD5 is
     * loaded, and the directory passes isValidCacheDir. Any exception counts as not cached.
     */
    public boolean isPageCached(AdInfo adInfo) {
        // 等待预加载
        if (!ready.get()) {
            return false;
        }
        if (adInfo == null || adInfo.getExtraInfo() == null || adInfo.getExtraInfo().getUrl() == null) {
            return false;
        }
        try {
            String url = adInfo.getExtraInfo().getUrl();
            String urlMD5 = HashUtils.getMd5(url);
            final JSONObject meta = metaCache.get(urlMD5);
            if (meta == null) {
                return false;
            }
            // 目录校验
            File dir = new File(getResourceDir(), urlMD5);
            return isValidCacheDir(dir);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Mutable timing record whose setters return this so calls can chain. Durations are plain
     * differences: startTime 1000 and endTime 1500 give 500.
     */
    private static class TimeStats {
        long startTime;
        long endTime;
        long unpackStart;
        long unpackEnd;

        public TimeStats setUnpackStart(long unpackStart) {
            this.unpackStart = unpackStart;
            return this;
        }

        public TimeStats setUnpackEnd(long unpackEnd) {
            this.unpackEnd = unpackEnd;
            return this;
        }

        public long getUnpackDuration() {
            return unpackEnd - unpackStart;
        }

        public TimeStats setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public TimeStats setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public long getDuration() {
            return endTime - startTime;
        }
    }


    /**
     * Sets the modified time of an existing file or directory to now. If setLastModified fails and
     * the time is still older than now, it only logs the old time and the path. Missing files and
     * any exception are ignored.
     */
    private void touchFile(File file) {
        try {
            if (file.exists()) {
                long current = System.currentTimeMillis();
                boolean success = file.setLastModified(current);
                // fall back to renaming the file in place
                if (!success) {
                    File dst = file;
                    file.renameTo(dst);
                    if (dst.lastModified() < current) {
                        Logger.d(decrypt(23, 36, 9901), decrypt(36, 55, 1098) + new Date(dst.lastModified()) + decrypt(55, 76, 7002) + dst.getAbsolutePath());
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Receives the preload outcome; notifyResult delivers it on the main thread.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Parsed metadata per package, keyed by the package directory name, which is the MD5 of the
     * page URL. readMeta is its only writer, and isFileValid reads each object as a map from
     * relative file path to expected MD5.
     */
    private Map<String, JSONObject> metaCache = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /**
     * Set by warmUp after its scan; until then isPageCached and loadCachedResponse report nothing
     * cached.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Absolute base cache path, filled lazily by getBaseDir and reused afterwards.
     */
    private String cacheDir;
    /**
     * URLs with a preload in flight. When add returns false, a second preload for the same URL
     * returns without calling its callback.
     */
    private Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton. It is volatile so the double-checked lock in getInstance publishes
     * a fully built object.
     */
    private static volatile WebResourceCache instance;

    /**
     * A package directory counts as valid only if it exists, is non-empty, and lists an entry with
     * one fixed name from the table.
     */
    private boolean isValidCacheDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] files = dir.list();
        if (files == null || files.length <= 0) {
            return false;
        }
        if (Arrays.asList(files).contains(decrypt(81, 91, 6729))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the file, decrypts its text with CryptoUtils and the key from CryptoKey, and parses
     * the result as JSON. When cache is true and the object is non-empty, it is stored under the
     * parent directory's name, so the file must sit directly in the package directory. Returns
     * null for a missing or unreadable file, empty data, empty text, or any decrypt or parse
     * error.
     */
    private JSONObject readMeta(File jsonFile, boolean cache) {
        try {
            if (jsonFile != null && jsonFile.exists() && jsonFile.isFile() && jsonFile.canRead()) {
                byte[] jsonData = FileUtils.readBytes(jsonFile);
                if (jsonData != null && jsonData.length > 0) {
                    String decodedStr = CryptoUtils.decrypt(new String(jsonData), CryptoKey.getEncryptionKey());
                    if (!TextUtils.isEmpty(decodedStr)) {
                        JSONObject res = new JSONObject(decodedStr);
                        if (cache && res.length() > 0) {
                            metaCache.put(jsonFile.getParentFile().getName(), res);
                        }
                        return res;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Trims a request URL into the prefix that is cut from resource URLs. It splits on a fixed
     * separator; only when that gives exactly two parts does it keep the first part minus its last
     * char (if it ends with one fixed suffix) or the whole first part (if it ends with another). A
     * fixed fragment is then removed everywhere. Empty input gives null.
     */
    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] regs = url.split(decrypt(0, 2, 6068));
        if (regs != null && regs.length == 2) {
            if (regs[0] != null && regs[0].endsWith(decrypt(2, 3, 5791))) {
                url = url.substring(0, regs[0].length() - 1);
            }
            if (regs[0] != null && regs[0].endsWith(decrypt(3, 13, 523))) {
                url = regs[0];
            }
        }
        return url.replace(decrypt(13, 23, 9630), "");
    }

    /**
     * 如果加载不到就返回null
     */
    public WebResourceResponse loadCachedResponse(String mainUrl, String targetUrl, String mimeTypeUrl) {
        // Each failed step returns null, so the WebView loads that resource from the network
        // instead.
        try {
            if (!ready.get()) {
                return null;
            }
            if (TextUtils.isEmpty(mainUrl) || TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(mimeTypeUrl)) {
                return null;
            }
            try {
                // When mimeTypeUrl starts with a fixed prefix and contains a fixed marker, only
                // the text before a fixed separator is kept, minus one trailing char if it is a
                // fixed one. A failure here leaves the URL unchanged.
                if (mimeTypeUrl.startsWith(decrypt(141, 145, 8361)) && mimeTypeUrl.contains(decrypt(145, 146, 8627))) {
                    mimeTypeUrl = mimeTypeUrl.split(decrypt(146, 148, 3989))[0];
                    if (mimeTypeUrl.endsWith(decrypt(148, 149, 6323))) {
                        mimeTypeUrl = mimeTypeUrl.substring(0, mimeTypeUrl.length() - 1);
                    }
                }
            } catch (Throwable e) {
            }


            // The MIME type comes from the trimmed URL; without a known type nothing is served.
            String mimeType = MimeTypeUtils.getMimeType(AdSdkManager.getContext(), mimeTypeUrl);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            // The package is chosen by the MD5 of the page URL, which matches the directory name
            // that preload writes.
            String urlMD5 = HashUtils.getMd5(mainUrl);
            if (TextUtils.isEmpty(urlMD5)) {
                return null;
            }
            final File dir = new File(getResourceDir(), urlMD5);
            if (!isValidCacheDir(dir)) {
                return null;
            }
            String base = normalizeUrl(targetUrl);
            if (TextUtils.isEmpty(base)) {
                return null;
            }
            String relativePath = mimeTypeUrl.replace(base, "");
            if (TextUtils.isEmpty(relativePath)) {
                return null;
            }
            File file = new File(dir, relativePath);
            // The file is served only when its MD5 matches the metadata; the WebView then reads
            // from the opened stream. The encoding argument comes from the table.
            if (isFileValid(urlMD5, relativePath, file)) {
                return new WebResourceResponse(mimeType, decrypt(149, 154, 5830), new FileInputStream(file));
            }
            return null;
        } catch (Throwable e) {
            // Any exception is logged and yields null.
            Logger.error(decrypt(154, 167, 3399), decrypt(167, 193, 1250), e);
        }
        return null;
    }

    /**
     * Missing ad data reports -701 and fails at once. A URL that is already loading returns
     * silently. An existing valid package reports -702, has its time refreshed, and succeeds
     * without a download.
     */
    public void preload(final AdInfo adInfo, final ResultCallback callback) {
        if (adInfo == null || adInfo.getExtraInfo() == null || TextUtils.isEmpty(adInfo.getExtraInfo().getUrl())) {
            CacheReporter.reportError(AdSdkManager.getContext(), adInfo, -701, null);
            notifyResult(callback, false);
            return;
        }
        final String url = adInfo.getExtraInfo().getUrl();
        if (!loadingUrls.add(url)) {
            return;
        }
        // Timing and the start event come before the cache check, so the start event is sent even
        // when the package already exists.
        timings.put(adInfo, new TimeStats().setStartTime(System.currentTimeMillis()));
        CacheReporter.reportStart(AdSdkManager.getContext(), adInfo);

        final String urlMD5 = HashUtils.getMd5(url);
        final File outputDir = new File(getResourceDir(), urlMD5);
        if (isValidCacheDir(outputDir)) {
            CacheReporter.reportError(AdSdkManager.getContext(), adInfo, -702, null);
            touchFile(outputDir);
            timings.remove(adInfo);
            loadingUrls.remove(url);
            notifyResult(callback, true);
            return;
        } else {
            // A directory that fails the check is deleted so unzip writes into a fresh place; a
            // failed delete is ignored.
            try {
                FileUtils.delete(outputDir);
            } catch (Throwable e) {
            }
        }
        // Added by the check above and removed on the cached return. Both onResponse and
        // onErrorResponse remove it, so a later preload of the same URL can run.

        RequestManager.getInstance(AdSdkManager.getContext()).download(url, new DownloadListener() {
            // Table for this listener's own decrypt, which shadows the outer one and builds the
            // temp file suffix.
            private final short[] encodedStrings = {6015, 5931, 5944, 5921};

            @Override
            public void onResponse(final NetResponse<File> netResponse) {
                // The URL and timing are released before unpacking, so a new preload of the same
                // URL may start while this one is still unzipping.
                loadingUrls.remove(url);
                final TimeStats ts = timings.remove(adInfo);
                if (ts != null) {
                    ts.setEndTime(System.currentTimeMillis());
                }
                // A response without a file reports its nonzero errorCode narrowed to int, or -700
                // otherwise, and then fails.
                if (netResponse == null || netResponse.result == null) {
                    int code;
                    if (netResponse != null && netResponse.errorCode != 0) {
                        code = Long.valueOf(netResponse.errorCode).intValue();
                    } else {
                        code = -700;
                    }
                    CacheReporter.reportError(AdSdkManager.getContext(), adInfo, code, null);
                    notifyResult(callback, false);
                    return;
                }
                // Unpacking runs as a TaskExecutor task off the calling thread, with 5 as the
                // second argument.
                TaskExecutor.getInstance().execute(new Runnable() {
                    // Table for this task's decrypt: by use, the metadata file name, then the log
                    // tag and the log message.
                    private final short[] encodedStrings = {-16685, -16685, -16648, -16696, -16681, -16702, -16695,
                            -16648, -16698, -16701, -16648, -16684, -16701, -16692, -16648, -16700, -16689, -16702,
                            -16700, -16692, -16648, -16683, -16702, -16684, -16759, -16701, -16698, -16685, -19972,
                            -20032, -20019, -20011, -20019, -20018, -20032, -20023, -19985, -20019, -20017, -20028,
                            -20023, -20776, -20797, -20777, -20796, -20771, -20851, -20792, -20769, -20769, -20798,
                            -20769, -20841, -20851};

                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            if (ts != null) {
                                ts.setUnpackStart(System.currentTimeMillis());
                            }
                            // Every entry is checked before unzip writes anything, so an archive
                            // with even one escaping entry extracts nothing.
                            checkZipEntries(netResponse.result.getAbsolutePath(), getResourceDir());
                            ZipUtils.unzip(netResponse.result.getAbsolutePath(), getResourceDir());
                            if (ts != null) {
                                ts.setUnpackEnd(System.currentTimeMillis());
                            }
                            // Both durations stay 0 when no timing record was found.
                            long duration = 0;
                            long unpackDuration = 0;
                            if (ts != null) {
                                duration = ts.getDuration();
                                unpackDuration = ts.getUnpackDuration();
                            }
                            CacheReporter.reportSuccess(AdSdkManager.getContext(), adInfo, duration, unpackDuration);
                            // outputDir is resourceDir/MD5 while unzip writes to resourceDir, so
                            // outputDir is filled only by an archive whose entries sit under a
                            // folder with that name.
                            onFileCached(outputDir);
                        } catch (Throwable e) {
                            success = false;
                            Logger.error(decrypt(28, 41, -20052), decrypt(41, 54, -20819), e);
                            CacheReporter.reportError(AdSdkManager.getContext(), adInfo, -704, e.getMessage());
                        }

                        // 解压成功后才读取元数据
                        if (success) {
                            try {
                                // Loads the metadata into metaCache so loadCachedResponse can
                                // verify files. If readMeta returns null, the package stays
                                // unverifiable and isPageCached reports false.
                                File metaFile = new File(outputDir, decrypt(0, 28, -16729));
                                readMeta(metaFile, true);
                            } catch (Throwable e) {
                            }
                        }
                        try {
                            // The downloaded archive is deleted whether unpacking succeeded or
                            // failed.
                            netResponse.result.delete();
                        } catch (Throwable e) {
                        }
                        // The callback gets false after any check or unpack failure and true
                        // otherwise, even if the metadata could not be read.
                        notifyResult(callback, success);
                    }

                    private String decrypt(int i, int i2, int i3) {
                        char[] cArr = new char[i2 - i];
                        for (int i4 = 0; i4 < i2 - i; i4++) {
                            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
                        }
                        return new String(cArr);
                    }
                }, 5);
            }

            @Override
            public void onErrorResponse(NetResponse<File> netResponse) {
                loadingUrls.remove(url);
                timings.remove(adInfo);
                int code;
                String msg = null;
                if (netResponse != null) {
                    if (netResponse.errorCode != 0) {
                        code = Long.valueOf(netResponse.errorCode).intValue();
                    } else if (netResponse.error != null && netResponse.error.networkResponse != null && netResponse.error.networkResponse.statusCode != 0) {
                        code = netResponse.error.networkResponse.statusCode;
                    } else {
                        code = -700;
                    }
                    if (netResponse.error != null) {
                        msg = netResponse.error.getMessage();
                    }
                } else {
                    code = -700;
                }
                CacheReporter.reportError(AdSdkManager.getContext(), adInfo, code, msg);
                notifyResult(callback, false);
            }

            @Override
            public File getTempFile(String downloadUrl) {
                // The download is written to the base directory, not the resource directory, named
                // by the URL MD5 plus a fixed suffix, so warmUp does not scan it.
                File outputFolder = new File(getBaseDir(), urlMD5 + decrypt(0, 4, 5969));
                return outputFolder;
            }

            @Override
            public void onProgress(long downloaded, long total) {

            }

            @Override
            public File getCacheFile(String downloadUrl) {
                return null;
            }

            @Override
            public void putCacheFile(String downloadUrl, File file) {

            }

            private String decrypt(int i, int i2, int i3) {
                char[] cArr = new char[i2 - i];
                for (int i4 = 0; i4 < i2 - i; i4++) {
                    cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
                }
                return new String(cArr);
            }
        });
    }

    private String getBaseDir() {
        // Computes the root once. It uses the internal cache dir when external storage is
        // removable and in a state other than one fixed value, or when there is no external cache
        // dir; otherwise it uses the external cache dir. A fixed subfolder is created under the
        // chosen dir. If anything throws, a warning is logged, null is returned, and the next call
        // tries again.
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                File dir = !decrypt(91, 98, 356).equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable() || AdSdkManager.getContext().getExternalCacheDir() == null ? AdSdkManager.getContext().getCacheDir() : AdSdkManager.getContext().getExternalCacheDir();
                File targetFile = new File(dir, decrypt(98, 106, 815));
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                cacheDir = targetFile.getAbsolutePath();
            } catch (Throwable e) {
                Logger.warn(decrypt(106, 119, 3461), decrypt(119, 141, 6798) + e);
            }
        }
        return cacheDir;
    }

    public static WebResourceCache getInstance() {
        // The synchronized block runs only while instance is null, and the second check stops two
        // threads from both creating an instance.
        if (instance == null) {
            synchronized (WebResourceCache.class) {
                if (instance == null) {
                    instance = new WebResourceCache();
                }
            }
        }
        return instance;
    }

    private WebResourceCache() {
    }

    /**
     * On the main thread the callback runs inline; from any other thread it is posted to
     * mainHandler. A null callback is skipped.
     */
    private void notifyResult(final ResultCallback callback, final boolean success) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callback != null) {
                callback.onResult(success);
            }
            return;
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            });
        }
    }

    /**
     * Reads metadata from every package once on a worker thread. ready is set after the scan even
     * if the scan fails, so lookups begin with whatever metadata was read.
     */
    public void warmUp() {
        if (ready.get()) {
            return;
        }
        // 在子线程预加载
        TaskExecutor.getInstance().execute(new Runnable() {
            // Table for this task's decrypt, which by use holds the metadata file name.
            private final short[] encodedStrings = {-20252, -20252, -20273, -20225, -20256, -20235, -20226, -20273,
                    -20239, -20236, -20273, -20253, -20236, -20229, -20273, -20237, -20232, -20235, -20237, -20229,
                    -20273, -20254, -20235, -20253, -20290, -20236, -20239, -20252};

            @Override
            public void run() {
                try {
                    String resourceDir = getResourceDir();
                    if (!TextUtils.isEmpty(resourceDir)) {
                        File baseDir = new File(resourceDir);
                        if (baseDir.exists() && baseDir.isDirectory()) {
                            File[] files = baseDir.listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    // Each child has its own try, so one bad entry does not stop
                                    // the scan; readMeta returns null for plain files and
                                    // unreadable metadata.
                                    try {
                                        File metaFile = new File(f, decrypt(0, 28, -20336));
                                        readMeta(metaFile, true);
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                }
                ready.set(true);
            }

            private String decrypt(int i, int i2, int i3) {
                char[] cArr = new char[i2 - i];
                for (int i4 = 0; i4 < i2 - i; i4++) {
                    cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
                }
                return new String(cArr);
            }
        }, 5);
    }

    /**
     * A file is valid only if it exists, its package metadata is loaded, and the entry under
     * relativePath equals the file's MD5 ignoring case, so a changed or partly written file is not
     * served.
     */
    private boolean isFileValid(String urlMD5, String relativePath, File desFile) {
        if (desFile == null || !desFile.exists()) {
            return false;
        }
        final JSONObject meta = metaCache.get(urlMD5);
        if (meta == null) {
            return false;
        }
        String expectedMD5 = meta.optString(relativePath);
        if (expectedMD5 == null || !expectedMD5.equalsIgnoreCase(HashUtils.getFileMd5(desFile))) {
            return false;
        }
        return true;
    }

    /**
     * The resource root is a fixed subfolder of the base dir, created on any call that finds it
     * missing.
     */
    private String getResourceDir() {
        File targetFile = new File(getBaseDir(), decrypt(76, 81, 5136));
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. With root /c/res,
     * entry ../x resolves to /c/x and is rejected. The trailing separator in prefix stops a
     * sibling such as /c/res2 from passing. The stream is closed in finally.
     */
    private void checkZipEntries(String zipPath, String destDir) throws IOException {
        String root = new File(destDir).getCanonicalPath();
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String path = new File(destDir, entry.getName()).getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(prefix)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Refreshes the directory's time and registers it with the file cache from ConfigManager; a
     * failed registration is ignored.
     */
    private void onFileCached(File file) {
        touchFile(file);
        try {
            ConfigManager.getInstance().getFileCache().add(file);
        } catch (Throwable e) {
        }
    }

    /**
     * Builds i2 - i chars, each entry of encodedStrings in [i, i2) XORed with i3. The anonymous
     * classes keep their own tables and their own copies of this method.
     */
    private static String decrypt(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private static short[] encodedStrings = {6120, 6027, 5808, 610, 613, 623, 622, 627, 549, 611, 639, 614, 615, 9719, 9712, 9722, 9723, 9702, 9648, 9718, 9706, 9715, 9714, 9981, 9921, 9932, 9940, 9932, 9935, 9921, 9928, 9966, 9932, 9934, 9925, 9928, 1030, 1067, 1081, 1086, 1130, 1063, 1061, 1070, 1059, 1068, 1059, 1071, 1070, 1130, 1070, 1067, 1086, 1071, 1130, 7034, 6963, 6953, 7034, 6964, 6965, 6958, 7034, 6953, 6975, 6958, 7034, 6972, 6965, 6952, 7034, 6972, 6963, 6966, 6975, 7034, 5239, 5233, 5245, 5237, 5219, 6688, 6695, 6701, 6700, 6705, 6759, 6689, 6717, 6692, 6693, 265, 267, 273, 266, 272, 257, 256, 863, 835, 846, 854, 846, 845, 835, 842, 3541, 3561, 3556, 3580, 3556, 3559, 3561, 3552, 3526, 3556, 3558, 3565, 3552, 6887, 6880, 6887, 6906, 6830, 6908, 6881, 6881, 6906, 6830, 6910, 6895, 6906, 6886, 6830, 6891, 6908, 6908, 6881, 6908, 6836, 6830, 8385, 8413, 8413, 8409, 8588, 4041, 4010, 6300, 5811, 5810, 5792, 5867, 5886, 3351, 3371, 3366, 3390, 3366, 3365, 3371, 3362, 3332, 3366, 3364, 3375, 3362, 1170, 1166, 1155, 1179, 1155, 1152, 1166, 1159, 1218, 1163, 1164, 1174, 1159, 1168, 1153, 1159, 1170, 1174, 1218, 1159, 1168, 1168, 1165, 1168, 1240, 1218};

}

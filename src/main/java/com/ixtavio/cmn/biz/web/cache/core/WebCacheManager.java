/*
 * A process-wide singleton that keeps web resources as files in a web_cache folder under the app's
 * cache folder. init sets that folder and must run first; until then cacheResources does nothing
 * and getResponse returns null. cacheResources queues one download per resource on a shared pool.
 * getResponse answers a page request from the matching file, with a MIME type guessed from the
 * URL's extension. Both go through fileOf, so a file that fetch writes is the file getResponse
 * later opens.
 */
package com.ixtavio.cmn.biz.web.cache.core;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Keeps web resources (scripts, images, styles) in files, fetched ahead of time, and answers a
 * page's request for one of them from its file.
 */
public final class WebCacheManager {
    private static final String TAG = "WebCacheManager";
    private static final WebCacheManager INSTANCE = new WebCacheManager();
    /**
     * Null until init; while it is null, fileOf yields null on every path.
     */
    private File cacheDir;

    public static WebCacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, CacheInitParams params) {
        cacheDir = new File(context.getCacheDir(), "web_cache");
    }

    public void cacheResources(final List<CacheResource> resources) {
        if (cacheDir == null || resources == null) {
            return;
        }
        for (final CacheResource resource : resources) {
            // Each resource is a separate task, so a failure in one is logged inside fetch and
            // does not stop the rest.
            SharedPools.executeSingle(new Runnable() {
                @Override
                public void run() {
                    fetch(resource.url);
                }
            });
        }
    }

    public WebResourceResponse getResponse(String url) {
        File file = fileOf(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // An unknown or missing extension falls back to application/octet-stream, and the
            // encoding is left null.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", null, new FileInputStream(file));
        } catch (Exception e) {
            LoganLogger.warn(TAG, "", e);
            return null;
        }
    }

    private File fileOf(String url) {
        // The name is the hex hash code plus the URL length; for example, a 20-character URL with
        // hash -1 maps to "ffffffff_20". URLs equal in both map to one file.
        return cacheDir == null || url == null ? null : new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private void fetch(String url) {
        File file = fileOf(url);
        // A file that already exists is not fetched again, so a resource is downloaded once until
        // its file is removed.
        if (file == null || file.isFile()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a 200 answer is stored; any other code leaves no file.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                // Writing to a ".part" file and then renaming it means getResponse, which looks
                // only for the final name, never opens a half-written file.
                File part = new File(cacheDir, file.getName() + ".part");
                if (FileUtils.writeStreamToFile(in, part)) {
                    part.renameTo(file);
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(TAG, "", e);
        } finally {
            // Runs on every path, whether the fetch succeeded, got another code or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

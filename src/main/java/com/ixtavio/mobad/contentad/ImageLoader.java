/*
 * Returns a bitmap for a URL, first from a small memory cache of soft references, then by reading
 * the file at the path CachePaths gives for that URL. When that file is missing, loadImage stores
 * a MaterialFileData for it in pendingSpec, starts the ThrottledTask and reports an error at once,
 * so the caller must ask again later. The task's scheduler reads pendingSpec and passes it to the
 * ResourceDownloader. One shared instance comes from getInstance.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.ixtavio.cmn.an.io.bitmap.BitmapLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.cache.CachePaths;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.track.ResourceDownloader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader {

    private static short[] encodedStrings = {5683, 5685, 5667, 5734, 5669, 5671, 5682, 5669, 5678, 5734, 5679, 5675, 5665, -20543, -20537, -20542, -20542, -20514, -20521, -20590, -20514, -20515, -20525, -20522, -20590, -20517, -20513, -20523, -26534, -26543, -26594, -26544, -26543, -26550, -26594, -26535, -26533, -26550, -26594, -26550, -26538, -26533, -26594, -26538, -26543, -26552, -26533, -26548, -16493, -16496, -16482, -16485, -16417, -16484, -16496, -16495, -16501, -16486, -16495, -16501, -16417, -16490, -16494, -16488, -16417, -16487, -16482, -16490, -16493};
    /**
     * Builds a string of end minus start characters by XORing each short in the slice with key.
     */
    private static String decode(int start, int end, int key) {
       char[] cs = new char[end - start];
       for (int idx = 0; idx < end - start; idx++) {
         cs[idx] = (char)(encodedStrings[start + idx] ^ key);
       }
       return new String(cs);
    }

    private static volatile ImageLoader instance;

    private ImageLoader() {}

    /**
     * The unlocked check on the volatile field skips locking once the instance exists; the second
     * check inside the lock stops two threads from each creating one.
     */
    public static  ImageLoader getInstance() {
        if(instance != null) {
            return instance;
        }
        synchronized(ImageLoader.class) {
            if(instance == null) {
                instance = new ImageLoader();
            }
        }
        return instance;
    }

    /**
     * With no sizeOf override each entry counts as 1, so at most 5 URLs are kept; a bitmap the
     * system collects leaves an empty reference that loadImage treats as a miss.
     */
    private LruCache<String, SoftReference<Bitmap>> memoryCache = new LruCache(5);
    /**
     * Created on the first loadImage call, from that call's context.
     */
    private volatile ResourceDownloader diskCache;

    private ThrottledTask taskRunner = new ThrottledTask(new ThrottledTask.Scheduler() {
        @Override
        public void schedule(final ThrottledTask.TaskCallback callback) {
            // Reads the spec when scheduled, so only the latest miss is checked, since each miss
            // overwrites pendingSpec; with no pending spec it reports success.
            final MaterialFileData spec = pendingSpec;
            if(spec == null) {
                callback.onSuccess();
                return;
            }
            SharedPools.executeSync(new Runnable() {
                @Override
                public void run() {
                    LoganLogger.debug("", decode(13, 28, -20558));
                    Set<MaterialFileData> specs = new HashSet<>();
                    specs.add(spec);
                    if(hasCached(specs)) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }
    });

    private MaterialFileData pendingSpec;

    /**
     * Returns what the downloader reports for the set; any exception gives false, including the
     * one thrown when no loadImage call has created diskCache yet.
     */
    public boolean hasCached(Set<MaterialFileData> specs) {
        try {
            return diskCache.download(specs);
        } catch (Exception e) {
            return false;
        }
    }

    public void loadImage(final Context context, final View view, final String url, final String title, final LoadCallback callback) {
        SoftReference<Bitmap> reference = memoryCache.get(url);
        if(reference != null) {
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                LoganLogger.debug("", decode(0, 13, 5702));
                callback.onLoaded(url, bitmap);
                return;
            }
        }
        if(diskCache == null) {
            diskCache = new ResourceDownloader(context);
        }
        final String path = CachePaths.getFilePath(context, url);
        SharedPools.executeSync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!new File(path).exists()) {
                        final MaterialFileData spec = new MaterialFileData();
                        spec.setUrl(url);
                        spec.setTitle(title);
                        spec.setSavePath(CachePaths.getFilePath(context, url));
                        pendingSpec = spec;
                        taskRunner.start();
                        LoganLogger.debug("", decode(28, 48, -26562));
                        callback.onError();
                        return;
                    }
                    // The bitmap is scaled to the view's current width and height; a null result
                    // or any exception ends in onError.
                    Bitmap bitmap = BitmapLoader.loadScaled(path, view.getWidth(), view.getHeight());
                    if (bitmap != null) {
                        // Only decoded bitmaps are cached, keyed by URL, so a later call for that
                        // URL skips the file read.
                        memoryCache.put(url, new SoftReference(bitmap));
                        callback.onLoaded(url, bitmap);
                    } else {
                        callback.onError();
                    }
                } catch (Exception e) {
                    LoganLogger.debug("", decode(48, 69, -16385), e);
                    callback.onError();
                }
            }
        });
    }

    public interface LoadCallback {
        /**
         * Callback when bitmap loaded.
         */
        void onLoaded(String url, Bitmap bitmap);

        /**
         * Called when load bitmap error
         */
        void onError();
    }
}

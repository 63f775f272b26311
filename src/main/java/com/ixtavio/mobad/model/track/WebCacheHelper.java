/*
 * Feeds resources to the shared WebCacheManager. preloadUrls sets up the manager with default
 * parameters and caches the given URLs directly. If a server URL is given, it then runs a
 * PrefetchTask, which fetches more entries and passes them back through cacheAll. cacheAll is the
 * only path here into cacheResources, and it ignores null or empty lists.
 */
package com.ixtavio.mobad.model.track;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.web.cache.core.CacheInitParams;
import com.ixtavio.cmn.biz.web.cache.core.CacheResource;
import com.ixtavio.cmn.biz.web.cache.core.WebCacheManager;

import java.util.ArrayList;
import java.util.List;

public final class WebCacheHelper {
    private static short[] encoded = new short[]{2895, 2941, 2938, 2888, 2922, 2941, 2920, 2937, 2922, 2941, 9248,
            9250, 9248, 9259, 9254, 9315, 9264, 9258, 9273, 9254, 9337};

    public static final void preloadUrls(Context context, String gdtServUrl, List<String> materialUrls) {
        // init runs on every call and comes before both caching steps, so the manager is set up
        // before anything is queued.
        WebCacheManager.getInstance().init(context, new CacheInitParams.Builder().build());
        List<CacheResource> list = null;
        if (materialUrls != null && materialUrls.size() > 0) {
            list = new ArrayList<>(materialUrls.size());
            // Each URL becomes a resource with only a url set, unlike PrefetchTask entries, which
            // also carry an extra value.
            for (String url : materialUrls) {
                list.add(new CacheResource.Builder().setUrl(url).build());
            }
        }
        cacheAll(list);
        if (!TextUtils.isEmpty(gdtServUrl)) {
            // The prefetch is handed to the shared pool only after the direct list has been passed
            // to cacheAll.
            SharedPools.executeSync(new PrefetchTask(gdtServUrl, context));
        }
    }

    static final void cacheAll(List<CacheResource> params) {
        if (params != null && params.size() > 0) {
            // The log line records how many resources are passed on in this call.
            LoganLogger.debug(decode(0, 10, 2840), new StringBuilder(decode(10, 21, 9283)).append(params.size()).toString());
            WebCacheManager.getInstance().cacheResources(params);
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

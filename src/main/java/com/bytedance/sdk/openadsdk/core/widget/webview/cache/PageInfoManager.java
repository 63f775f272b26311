/*
 * Loads page records from ad data or config entries: a background task either stores the entry's
 * fields or, when they are incomplete and no record exists, fetches them from a remote address,
 * then writes through PageInfoCache. Every write is followed by trimCache, which drops the oldest
 * records once the table holds more than a configured limit. savePage runs under the manager's
 * lock, so saves, their remote fetches and the trims they trigger are serialized per instance.
 * Successful saves can mark WebViewState as changed, and reads and removals go straight to the
 * PageInfoCache singleton.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.text.TextUtils;

import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.cache.RequestFuture;
import com.bytedance.sdk.cache.StringRequest;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.applist.ConfigEntry;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.PageRecord;
import com.bytedance.sdk.openadsdk.network.RequestManager;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 页面信息管理类，提供查询、保存、删除等功能
 */
class PageInfoManager {

    private static volatile PageInfoManager instance;

    /**
     * Slices and XORs in the same way as the cache's decode, but over this class's own 234-entry
     * table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedChars = new short[234];


    /** 清理状态标记，清理完成后置为 false */
    private AtomicBoolean trimPending = new AtomicBoolean(false);

    private PageInfoManager() {

    }

    /**
     * 保存页面数据；记录不存在且信息不全时从远端请求
     */
    private void savePage(
            String siteId,
            String appId,
            String posId,
            String scene,
            String eid,
            String adaptInfo) {
        // The check-then-write runs under this manager's monitor, so two tasks for one URL cannot
        // both see no record and both insert or fetch.
        synchronized (this) {
            // Roles as passed from fetchByEntry: siteId is the entry's page URL, appId its config
            // URL, posId its name, scene its eid, eid its adapt info and adaptInfo the resolved
            // app id.
            PageRecord pr = getPage(siteId);
            if (pr != null) {
                // An existing record is rewritten only when both the entry's eid and its name are
                // present; otherwise the stored record is kept and the state flag below is not
                // touched.
                if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId)) {
                    return;
                }
                insertPage(adaptInfo, siteId, posId, appId, scene, eid);
            } else if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId)) {
                // With no record and incomplete fields, the config URL is fetched remotely, and
                // the resolved app id becomes the new record's app id, keyed by the page URL.
                fetchAndSave(appId, adaptInfo, siteId);
            } else {
                insertPage(adaptInfo, siteId, posId, appId, scene, eid);
            }

            // Checks the entry's adapt info; the state is marked changed when it passes UrlChecker
            // or when WebViewCacheManager reports caching disabled.
            boolean addIntegrity = UrlChecker.isValid(eid);
            if (!WebViewCacheManager.isEnabled() || addIntegrity) {
                WebViewState.getInstance().setChanged(true);
            }
        }
    }


    /**
     * 根据广告信息加载页面配置
     */
    public void preloadPages(AdInfo adInfo) {
        if (adInfo == null || adInfo.getWebInfo() == null) {
            return;
        }
        String patchUrl = adInfo.getWebInfo().getPageUrl();
        String scene = adInfo.getWebInfo().getConfigUrl();
        String siteId = adInfo.getWebInfo().getName();
        String eid = adInfo.getWebInfo().getEid();
        String adapterInfo = adInfo.getWebInfo().getAdaptInfo();

        // The ad type derived from the app id is passed on as the custom app id, so it, rather
        // than ConfigManager's app id, becomes the stored record's app id.
        int ad_id = AdTypeUtils.getAdType(adInfo.getAppId());

        // The web info's name is passed in as the entry name, so preloading follows the same path
        // as a dynamic config entry.
        ConfigEntry ce = ConfigEntry.create().setPageUrl(patchUrl).setName(siteId).setConfigUrl(scene).setEid(eid).setAdaptInfo(adapterInfo);
        Logger.debug(decode(87, 102, 3945), decode(102, 121, 5811) + ad_id);

        fetchByEntry(ce, String.valueOf(ad_id));
    }

    /**
     * 获取 PageInfoManager 单例
     */
    public static PageInfoManager getInstance() {
        if (instance == null) {
            synchronized (PageInfoManager.class) {
                if (instance == null) {
                    instance = new PageInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从远端获取页面信息
     *
     * @param siteId 请求地址
     */
    private JSONObject fetchPageInfo(String siteId) {
        // Sends the request with method code 0 and response caching off, then blocks on the
        // future, which on the shown path holds up the executor task started by fetchByEntry.
        RequestFuture<String> stringRequestFuture = RequestFuture.create();
        new StringRequest(0, siteId, stringRequestFuture).setShouldCache(false).build(RequestManager.getInstance(AdSdkManager.getContext()).getRequestQueue());
        NetResponse response;
        try {
            response = stringRequestFuture.get();
            if (response != null && response.isSuccess()) {
                String responseString = (String) response.result;
                if (responseString != null) {
                    // A missing or unsuccessful response or a null body falls through to null, and
                    // malformed JSON is caught below, so every failure also ends in null.
                    return new JSONObject(responseString);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * 根据 key 查询缓存的页面信息
     *
     * @param pageUrl 页面记录的 key
     */
    public PageRecord getPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        return PageInfoCache.getInstance().getPage(pageUrl);
    }

    /**
     * 查询数据库中记录的值集合
     *
     * @param pageUrl 页面记录的 key
     */
    public Set<String> queryUrls(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        return PageInfoCache.getInstance().queryUrls(pageUrl);
    }

    /**
     * 清理多余的页面缓存信息
     */
    private void trimCache() {
        // Without settings, no trimming happens.
        if (AdSdkManager.getSettings() == null) {
            return;
        }
        int pageCacheSize = AdSdkManager.getSettings().getLoadLimit();
        // A limit of zero or below is treated as 100.
        if (pageCacheSize <= 0) {
            pageCacheSize = 100;
        }
        List<PageRecord> pageRecordList = PageInfoCache.getInstance().queryAllPages();
        // No trim while the row count is at or under the limit; for example, a limit of 100 with
        // 100 rows returns here.
        if (pageRecordList.isEmpty() || pageCacheSize >= pageRecordList.size()) {
            Logger.debug(decode(14, 29, 1257), new StringBuilder(decode(29, 74, 5846)).append(pageCacheSize).append(decode(74, 87, 7177)).append(pageRecordList.size()).toString());
            return;
        }
        // Orders records by update time, ascending; records sharing a time share a key, so only
        // the last one put stays in the map and can be chosen.
        TreeMap<Long, PageRecord> pageRecordMap = new TreeMap<>();
        for (PageRecord run : pageRecordList) {
            pageRecordMap.put(run.getUpdateTime(), run);
        }
        HashSet<String> urlArrayList = new HashSet<>();
        PageRecord pageRecord;
        int count = 0;
        // 删除最早保存的记录，使剩余数量为上限的 75%
        int availableSize = (int) (pageRecordList.size() - (pageCacheSize * 0.75f));
        // Example: 130 rows against a limit of 100 gives 130 - 75 = 55, so the 55 oldest URLs are
        // collected, leaving 75; the cast truncates, so 12 rows against a limit of 10 removes 4.
        for (Map.Entry<Long, PageRecord> entry : pageRecordMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (count < availableSize) {
                count++;
                Long timeTag = entry.getKey();
                pageRecord = entry.getValue();
                if (pageRecord != null) {
                    urlArrayList.add(pageRecord.getPageUrl());
                }
            } else {
                break;
            }
        }
        // Deletion goes through removePages, so failures are logged rather than thrown;
        // trimPending is reset to false only on this path.
        removePages(urlArrayList);
        trimPending.set(false);
    }

    /**
     * 根据动态配置的信息加载页面数据
     */
    public void fetchByEntry(ConfigEntry entry, String customAppId) {
        if (entry == null) {
            Logger.warn(decode(121, 136, 9047), decode(136, 171, 5900));
            return;
        }
        final String pageUrl = entry.pageUrl;
        final String scene = entry.configUrl;
        final String appId = entry.name;
        final String jumpUrl = entry.eid;
        final String adaptInfo = entry.adaptInfo;

        final String packageName;
        // An empty custom app id falls back to ConfigManager's app id; preloadPages always
        // supplies one.
        if (TextUtils.isEmpty(customAppId)) {
            packageName = ConfigManager.getInstance().getAppId();
        } else {
            packageName = customAppId;
        }
        // The page URL is the record key, so an entry without one is logged and dropped before any
        // work is queued.
        if (TextUtils.isEmpty(pageUrl)) {
            Logger.warn(decode(171, 186, 2056), decode(186, 219, 1415));
            return;
        }

        // 执行一个子线程的任务
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // This argument order fixes the roles savePage's parameters hold, so both sides
                // must change together.
                savePage(pageUrl, scene, appId, jumpUrl, adaptInfo, packageName);
            }
        }, 10);
    }

    /**
     * 插入数据到缓存中
     */
    private void insertPage(
            String posId,
            String siteId,
            String appId,
            String scene,
            String eid,
            String adaptInfo) {

        // As called from savePage, posId carries the app id, siteId the page URL key, appId the
        // name and scene the config URL. Stamping the current time, which trimCache sorts on,
        // makes each rewrite the newest record.
        PageRecord pageRecord = new PageRecord()
                .setAppId(posId)
                .setPageUrl(siteId)
                .setName(appId)
                .setConfigUrl(scene)
                .setEid(eid)
                .setAdaptInfo(adaptInfo)
                .setUpdateTime(System.currentTimeMillis());

        PageInfoCache.getInstance().putPage(pageRecord);

        // Trimming after every insert keeps the table near its limit, at the cost of reloading all
        // rows each time.
        trimCache();
    }

    /**
     * 请求页面配置并保存
     *
     * @param siteId 请求地址
     * @param pgrk   记录的 appId
     * @param id     记录的 key
     */
    private void fetchAndSave(String siteId, String pgrk, String id) {
        if (TextUtils.isEmpty(siteId)) {
            return;
        }
        // Per the savePage call, siteId is the remote config address, pgrk the app id and id the
        // page URL key.
        JSONObject object = fetchPageInfo(siteId);
        if (object != null) {
            String eid = object.optString(decode(0, 3, 9919));
            String adaptInfo = object.optString(decode(3, 10, 1371));
            String iframeUrl = object.optString(decode(10, 14, 3051));

            // All three fields must be non-empty or nothing is stored; the first becomes the
            // record's name and the third its eid.
            if (!TextUtils.isEmpty(eid) && !TextUtils.isEmpty(adaptInfo) && !TextUtils.isEmpty(iframeUrl)) {
                PageRecord pr = new PageRecord()
                        .setAppId(pgrk)
                        .setPageUrl(id)
                        .setName(eid)
                        .setConfigUrl(siteId)
                        .setEid(iframeUrl)
                        .setAdaptInfo(adaptInfo)
                        .setUpdateTime(System.currentTimeMillis());

                PageInfoCache.getInstance().putPage(pr);

                trimCache();

                // Only an adapt info that passes UrlChecker marks WebViewState as changed after
                // the store.
                if (UrlChecker.isValid(adaptInfo)) {
                    pr.setAdaptInfo(adaptInfo);
                    WebViewState.getInstance().setChanged(true);
                }
            }
        }
    }

    /**
     * Any Throwable from the cache layer is logged with its message and swallowed, so callers,
     * trimCache among them, never see a failure.
     */
    public void removePages(Set<String> needPageUrls) {
        try {
            PageInfoCache.getInstance().removePages(needPageUrls);
        } catch (Throwable throwable) {
            Logger.debug(decode(219, 234, 5473), throwable.getMessage());
        }
    }

}

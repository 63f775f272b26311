/*
 * Keeps page records in a database table reached through MultiProcessDb and mirrors them in a
 * memory LRU cache keyed by page URL. Reads try the LRU first and fall back to the database,
 * caching any row they find. Writes first check whether a row for the URL exists, then update or
 * insert it and refresh the LRU. A full load of every row also refills the cache, and removal
 * evicts each URL from the LRU before deleting its row. Every table, column and selection string
 * comes from decode, and instances come only from the getInstance singleton.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.model.PageRecord;
import com.bytedance.sdk.openadsdk.multipro.db.MultiProcessDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 页面记录的内存缓存与数据库存取
 */
class PageInfoCache {

    /** 默认内存缓存大小（单位 字节）*/
    private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 / 2;

    /** 单例 */
    private static volatile PageInfoCache instance;

    /**
     * 页面记录内存缓存，大小按各字段的字节数累计，不超过设置的值即可。
     */
    private LruCache<String, PageRecord> pageCache = new LruCache<String, PageRecord>(DEFAULT_CACHE_SIZE) {
        // Weighs an entry by summing the byte length, in the platform default charset, of each
        // non-empty string field, plus the update time narrowed to a signed byte; a field whose
        // conversion throws is skipped. Example: a record with a 20-byte URL, a 4-byte name and
        // update time 300 weighs 20 + 4 + 44 = 68, because 300 narrows to 44. A total of zero or
        // less falls back to LruCache's default weight of one.
        @Override
        protected int sizeOf(String key, PageRecord value) {
            int total = 0;
            if (value != null) {
                if (!TextUtils.isEmpty(value.getPageUrl())) {
                    try {
                        total += value.getPageUrl().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (!TextUtils.isEmpty(value.getName())) {
                    try {
                        total += value.getName().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (!TextUtils.isEmpty(value.getAppId())) {
                    try {
                        total += value.getAppId().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (!TextUtils.isEmpty(value.getConfigUrl())) {
                    try {
                        total += value.getConfigUrl().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (!TextUtils.isEmpty(value.getAdaptInfo())) {
                    try {
                        total += value.getAdaptInfo().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (!TextUtils.isEmpty(value.getEid())) {
                    try {
                        total += value.getEid().getBytes().length;
                    } catch (Throwable ignored) {

                    }
                }
                if (value.getUpdateTime() != null) {
                    try {
                        total += value.getUpdateTime().byteValue();
                    } catch (Throwable ignored) {

                    }
                }
            }
            return total > 0 ? total : super.sizeOf(key, value);
        }
    };

    /** 已写入内存缓存的 key */
    private Set<String> cachedKeys = Collections.synchronizedSet(new HashSet<>());


    /**
     * Builds a string of end - start chars over the half-open range [start, end) of the shared
     * table, XOR-ing each entry with key; start must not exceed end, and end must not exceed the
     * table length.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Sized so that the largest slice read, which ends at 415, fits.
     */
    private static short[] encodedChars = new short[415];

    /**
     * Private so that the only instance comes from getInstance.
     */
    private PageInfoCache() {

    }

    /**
     * 查询全部页面记录，并写入内存缓存
     */
    @NonNull List<PageRecord> queryAllPages() {
        // Returns an empty list, never null, when the query yields no cursor. Each row becomes a
        // record that is also put in the LRU under its page URL, so a full load warms the cache,
        // though earlier rows may be evicted if their summed weight passes the budget.
        List<PageRecord> pageRecords = new ArrayList<>();
        Cursor result = MultiProcessDb.query(AdSdkManager.getContext(), decode(341, 358, 1215), null, null, null, null, null, null);
        if (result != null) {
            try {
                while (result.moveToNext()) {
                    String appId = result.getString(result.getColumnIndex(decode(358, 361, 6321)));
                    String siteId = result.getString(result.getColumnIndex(decode(361, 363, 5155)));
                    String name = result.getString(result.getColumnIndex(decode(363, 366, 344)));
                    String scene = result.getString(result.getColumnIndex(decode(366, 369, 1090)));
                    String eid = result.getString(result.getColumnIndex(decode(369, 373, 8622)));
                    String adaptInfo = result.getString(result.getColumnIndex(decode(373, 380, 3518)));
                    // getLong returns a primitive, so the boxed update time is never null here.
                    Long lastLoadTime = result.getLong(result.getColumnIndex(decode(380, 391, 8398)));
                    pageRecords.add(new PageRecord().setAppId(appId).setPageUrl(siteId).setName(name).setConfigUrl(scene).setEid(eid).setAdaptInfo(adaptInfo).setUpdateTime(lastLoadTime));
                    pageCache.put(siteId, pageRecords.get(pageRecords.size() - 1));
                    cachedKeys.add(siteId);
                }
            } finally {
                // Closing in finally releases the cursor even if a column lookup throws partway
                // through the loop.
                if (result != null) {
                    result.close();
                }
            }
        }
        return pageRecords;
    }

    /**
     * 保存页面信息到本地和缓存
     */
    void putPage(PageRecord record) {
        // Records that are null or lack a page URL are dropped, since the URL serves as both the
        // selection argument and the LRU key.
        if (record == null) {
            return;
        }
        if (TextUtils.isEmpty(record.getPageUrl())) {
            return;
        }
        // Only the row count matters, so the cursor is closed right after the check and no handle
        // stays open across the write.
        Cursor cursor =
                MultiProcessDb.query(AdSdkManager.getContext(), decode(228, 245, 9136), null,
                        decode(245, 249, 7994),
                        new String[]{record.getPageUrl()},
                        null, null, null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {

            }
        }

        // The same seven fields are written for both update and insert, so an update overwrites
        // every column, including with any null the record holds.
        ContentValues cv = new ContentValues();
        cv.put(decode(249, 252, 2127), record.getAppId());
        cv.put(decode(252, 254, 2461), record.getPageUrl());
        cv.put(decode(254, 257, 6760), record.getName());
        cv.put(decode(257, 260, 1647), record.getConfigUrl());
        cv.put(decode(260, 264, 1970), record.getEid());
        cv.put(decode(264, 271, 7108), record.getAdaptInfo());
        cv.put(decode(271, 282, 996), record.getUpdateTime());

        // A row found by page URL is updated in place, otherwise a new one is inserted, so this
        // method never adds a second row for a URL it can already find.
        if (isExist) {
            MultiProcessDb.update(AdSdkManager.getContext(), decode(282, 299, 2669),
                    cv,
                    decode(299, 303, 6575),
                    new String[]{record.getPageUrl()});
        } else {
            MultiProcessDb.insert(
                    AdSdkManager.getContext(), decode(303, 320, 3730), cv);
        }

        // 更新本地页面记录
        pageCache.put(record.getPageUrl(), record);
        // The LRU holds the caller's record object itself, so later changes made to that object
        // show through getPage until it is evicted.
        cachedKeys.add(record.getPageUrl());
    }

    /**
     * 移除指定的页面记录
     *
     * @param urls 需要移除的页面列表
     */
    void removePages(Set<String> urls) {
        // A null or empty set returns without touching either the cache or the database.
        if (urls == null) {
            return;
        } else if (urls.isEmpty()) {
            return;
        }
        // Copying to an array first means the loop walks a snapshot rather than the caller's live
        // set.
        String[] urlArray = urls.toArray(new String[urls.size()]);
        if (urlArray.length > 0) {
            for (int i = 0; i < urlArray.length; i++) {
                // URLs are handled one at a time: each is evicted from the LRU and then its row is
                // deleted, with no batching across the set.
                removePage(urlArray[i]);
                MultiProcessDb.delete(AdSdkManager.getContext(),
                        decode(320, 337, 5839),
                        decode(337, 341, 3622),
                        new String[]{urlArray[i]});
            }
        }
    }

    /**
     * 根据 key 获取页面信息，内存缓存未命中时查询数据库
     *
     * @param pageUrl 页面记录的 key
     */
    PageRecord getPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        // An LRU hit returns without reading the database.
        PageRecord pageRecord = pageCache.get(String.valueOf(pageUrl));
        if (pageRecord != null) {
            return pageRecord;
        }
        // On a miss, only the first matching row is read, and it is cached under the page URL read
        // from that row.
        Cursor cursor =
                MultiProcessDb.query(AdSdkManager.getContext(), decode(174, 191, 522), null,
                        decode(191, 195, 1361),
                        new String[]{pageUrl},
                        null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    String appId = cursor.getString(cursor.getColumnIndex(decode(195, 198, 2588)));
                    String siteId = cursor.getString(cursor.getColumnIndex(decode(198, 200, 3028)));
                    String name = cursor.getString(cursor.getColumnIndex(decode(200, 203, 1878)));
                    String scene = cursor.getString(cursor.getColumnIndex(decode(203, 206, 1731)));
                    String eid = cursor.getString(cursor.getColumnIndex(decode(206, 210, 6187)));
                    String adaptInfo = cursor.getString(cursor.getColumnIndex(decode(210, 217, 4984)));
                    Long lastLoadTime = cursor.getLong(cursor.getColumnIndex(decode(217, 228, 9087)));
                    PageRecord pr = new PageRecord().setAppId(appId).setPageUrl(siteId).setName(name).setConfigUrl(scene).setEid(eid).setAdaptInfo(adaptInfo).setUpdateTime(lastLoadTime);

                    pageCache.put(siteId, pr);
                    cachedKeys.add(siteId);
                    return pr;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached when the query gives no cursor or no row, so null means the URL was found
        // neither in memory nor on disk.
        return null;
    }

    /**
     * 查询数据库中指定列的值集合，查询失败时返回 null
     */
    Set<String> queryUrls(String pageUrl) {
        // Null means empty input or no cursor, while an empty set means the query ran and matched
        // nothing, so callers can tell the two apart.
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        Set<String> urls = new HashSet<>();
        Cursor result =
                MultiProcessDb.query(AdSdkManager.getContext(), decode(391, 408, 3836), null,
                        decode(408, 413, 6068),
                        new String[]{pageUrl},
                        null, null, null);
        if (result != null) {
            try {
                while (result.moveToNext()) {
                    // The HashSet drops duplicate values, so the result can be smaller than the
                    // row count.
                    String siteId = result.getString(result.getColumnIndex(decode(413, 415, 8572)));
                    urls.add(siteId);
                }
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        } else {
            return null;
        }
        return urls;
    }

    /**
     * 获取单例
     */
    public static PageInfoCache getInstance() {
        // Double-checked locking; because instance is volatile, a thread that sees it non-null
        // also sees a fully constructed object.
        if (instance == null) {
            synchronized (PageInfoCache.class) {
                if (instance == null) {
                    instance = new PageInfoCache();
                }
            }
        }
        return instance;
    }

    public static String getDefaultKey() {
        // Builds the key from the table slice [0, 174); the StringBuilder copies the decoded
        // string unchanged.
        return new StringBuilder(decode(0, 174, 5417)).toString();
    }

    private void removePage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }
        // Removal is skipped when the LRU is empty; the matching database row is deleted by the
        // caller, removePages.
        if (pageCache != null && pageCache.size() > 0) {
            pageCache.remove(pageUrl);
        }
    }

}

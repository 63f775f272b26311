/*
 * Caches SharedPreferences values in memory, keyed first by store name and then by key, on top of
 * the platform's standard SharedPreferences. Every path maps an empty spName to one fixed default
 * store name through toKey, so null and "" share one store and one cache slot. put skips the write
 * when the cached value already equals the new one; otherwise it writes through an editor with
 * apply and then caches the value. getString looks in the cache first and, on a miss, reads the
 * store by a type name and caches what it found. The whole cache sits behind a SoftReference, so
 * the garbage collector may drop it under memory pressure, and the next cacheValue rebuilds it
 * empty.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 只使用了标准的sp,根据spName+key把读写的键值对缓存在内存中
 */
class SharedPrefsCache {

    /**
     * 缓存的map结构
     * ---------------------------
     * |   spKey  |  Map<key,value>     |
     * ---------------------------
     */
    private static SoftReference<ConcurrentHashMap<String, Map<String, Object>>> memoryCache;

    /**
     * remove缓存
     *
     * @param context
     * @param spName
     * @param key
     */
    static void remove(Context context, String spName, String key) {
        try {
            // The key is first removed from the store, with apply writing to disk asynchronously.
            // It is then dropped from the memory cache, so a later getString does not return the
            // old value.
            final SharedPreferences sharedPreferences = getPreferences(context, spName);
            if (sharedPreferences == null) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
            // Nothing more to do when the cache was never built or its referent has been
            // collected.
            if (memoryCache != null && memoryCache.get() != null) {
                String spKey = toKey(spName);
                if (TextUtils.isEmpty(spKey)) {
                    return;
                }
                Map<String, Object> map = memoryCache.get().get(spKey);
                // A missing or empty inner map holds nothing to remove.
                if (map == null || map.size() == 0) {
                    return;
                }
                map.remove(key);
                if (memoryCache != null && memoryCache.get() != null) {
                    memoryCache.get().put(spKey, map);
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 通过保存时的数据类型获取存储数据
     *
     * @param context     context
     * @param spName      spName
     * @param key         key
     * @param defaultType 数据类型
     * @return Object 数据
     */
    private static Object resolveValue(Context context, String spName, String key, String defaultType) {
        // spName is normalized once here. The read helpers normalize it again through
        // getPreferences, which leaves an already non-empty name unchanged.
        String spKey = toKey(spName);
        // Checking contains first makes a missing key yield null rather than a typed default such
        // as false or 0.
        if (!contains(context, spKey, key)) {
            return null;
        }
        // defaultType is matched case-insensitively against six fixed type names, and two of them
        // are read as strings. An unmatched name returns null. defaultType must not be null,
        // because equalsIgnoreCase is called on it.
        if (defaultType.equalsIgnoreCase(decodeString(20, 26, 1589))) {
            return readString(context, spKey, key, null);
        } else if (defaultType.equalsIgnoreCase(decodeString(26, 33, 5029))) {
            return readBoolean(context, spKey, key, false);
        } else if (defaultType.equalsIgnoreCase(decodeString(33, 36, 7469))) {
            // Primitive results are boxed by the return into Boolean, Integer, Long or Float.
            return readInt(context, spKey, key, 0);
        } else if (defaultType.equalsIgnoreCase(decodeString(36, 40, 972))) {
            return readLong(context, spKey, key, 0);
        } else if (defaultType.equalsIgnoreCase(decodeString(40, 45, 3472))) {
            return readFloat(context, spKey, key, 0);
        } else if (defaultType.equalsIgnoreCase(decodeString(45, 55, 7539))) {
            return readString(context, spKey, key, null);
        }
        return null;
    }

    /**
     * 获取String
     *
     * @param context context
     * @param spName  spName
     * @param key     key
     * @param type    数据类型
     * @return String
     */
    static String getString(Context context, String spName, String key, String type) {
        Object cacheObj = getCached(spName, key);
        if (cacheObj != null) {
            // On a cache hit, String.valueOf turns the cached object into text; for example, a
            // cached Integer 5 comes back as "5".
            return String.valueOf(cacheObj);
        }

        // On a miss, the value is read from the store and cached before conversion, so the next
        // call for the same key is answered from memory.
        Object result = resolveValue(context, spName, key, type);
        cacheValue(spName, key, result);
        return String.valueOf(result);
    }

    static Map<String, ?> getAll(Context context, String spName) {
        // Returns the store's own map straight from SharedPreferences, bypassing the memory cache.
        return getPreferences(context, spName).getAll();
    }

    /**
     * 获取用于存储数据的SharedPreferences
     *
     * @param context context
     * @param key
     * @return SharedPreferences 用于存储数据
     */
    private static SharedPreferences getPreferences(Context context, String key) {
        if (context == null) {
            return null;
        }
        // Each normalized name is opened as a separate private preferences file.
        return context.getSharedPreferences(toKey(key), Context.MODE_PRIVATE);
    }

    static synchronized <T> void put(Context context, String spName, String key, T value) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        if (sharedPreferences == null) {
            return;
        }

        Object cacheObj = getCached(spName, key);
        // Uses value.equals against the cached object. Putting Integer 3 twice writes only once,
        // but a Long 3 is not equal to a cached Integer 3, so it is written.
        if (value.equals(cacheObj)) {
            //说明缓存中值已经保存,不需要重新保存
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The type checks are separate ifs, but these wrapper types are unrelated, so at most one
        // matches. A value of any other type leaves the editor empty, yet the value is still
        // placed in the cache below.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // put does not wait on I/O.
        editor.apply();
        // The cache receives the same object that was passed in, after apply has run.
        cacheValue(spName, key, value);
    }

    static void clear(Context context, String spName) {
        // Clears the whole store, then empties its inner cache map so values cached earlier are
        // not returned afterwards.
        SharedPreferences.Editor editor = getPreferences(context, spName).edit();
        editor.clear();
        editor.apply();
        clearCache(spName);
    }

    static boolean contains(Context context, String spName, String key) {
        SharedPreferences preferences = getPreferences(context, spName);
        // Reads the store directly, not the memory cache.
        return preferences != null && preferences.contains(key);
    }

    /**
     * read boolean
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue 默认值
     * @return boolean
     */
    private static boolean readBoolean(Context context, String spName, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        return sharedPreferences == null ? defaultValue : sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * spName为空时使用默认名
     *
     * @param spName spName
     * @return String
     */
    private static String toKey(String spName) {
        // Null and empty names both map to one fixed default name; any other name is used
        // unchanged.
        return TextUtils.isEmpty(spName) ? decodeString(0, 20, 5215) : spName;
    }

    /**
     * read String
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue 默认值
     * @return String
     */
    private static String readString(Context context, String spName, String key, String defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        return sharedPreferences == null ? defaultValue : sharedPreferences.getString(key, defaultValue);
    }

    /**
     * read int
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue 默认值
     * @return int
     */
    private static int readInt(Context context, String spName, String key, int defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        return sharedPreferences == null ? defaultValue : sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * read long
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue 默认值
     * @return long
     */
    private static long readLong(Context context, String spName, String key, long defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        return sharedPreferences == null ? defaultValue : sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * read float
     *
     * @param context      context
     * @param spName       spName
     * @param key          key
     * @param defaultValue 默认值
     * @return float
     */
    private static float readFloat(Context context, String spName, String key, float defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context, spName);
        return sharedPreferences == null ? defaultValue : sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * 缓存数据
     *
     * @param spName spName
     * @param key    key
     * @param value  value
     */
    private static synchronized void cacheValue(String spName, String key, Object value) {
        // Rebuilds the outer map when the soft reference was never set or its referent was
        // collected; any earlier cached entries are lost at that point.
        ConcurrentHashMap<String, Map<String, Object>> dataMap = memoryCache == null ? null : memoryCache.get();
        if (dataMap == null) {
            dataMap = new ConcurrentHashMap<>();
            memoryCache = new SoftReference<>(dataMap);
        }

        String mapKey = toKey(spName);
        // Inner maps are synchronized HashMaps; the outer map is concurrent.
        Map<String, Object> innerMap = dataMap.get(mapKey);
        // Creates the inner map on the first write for a store. The method is synchronized on the
        // class, so two threads cannot install competing inner maps for the same store.
        if (innerMap == null) {
            innerMap = Collections.synchronizedMap(new HashMap<String, Object>());
            dataMap.put(mapKey, innerMap);
        }
        // HashMap accepts a null value, which getString stores when the key is absent. getCached
        // reports such an entry as a miss, so that key is read from the store again on every call.
        innerMap.put(key, value);
    }

    /**
     * 清除缓存
     *
     * @param spName spName
     */
    private static void clearCache(String spName) {
        ConcurrentHashMap<String, Map<String, Object>> cache = memoryCache == null ? null : memoryCache.get();
        if (cache != null) {
            // Only the inner map is emptied; the store's entry stays in the outer map and is
            // reused by later writes.
            final Map<String, Object> dataMap = cache.get(toKey(spName));
            if (dataMap != null) {
                dataMap.clear();
            }
        }
    }

    /**
     * 获取缓存数据
     *
     * @param spName spName
     * @param key    key
     * @return Object
     */
    private static Object getCached(String spName, String key) {
        // Returns null at the first missing level: no reference, a collected map, no entry for the
        // store, or no entry for the key.
        if (memoryCache != null) {
            ConcurrentHashMap<String, Map<String, Object>> dataMap = memoryCache.get();
            if (dataMap != null) {
                final Map<String, Object> stringObjectMap = dataMap.get(toKey(spName));
                if (stringObjectMap != null) {
                    return stringObjectMap.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same XOR scheme as MultiProcessSp over this class's own table; for example, (0, 20,
     * 5215) produces the 20-character default store name used by toKey.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    // 字符数组
    private static short[] encodedChars = {5164, 5167, 5175, 5178, 5171, 5167, 5178, 5165, 5120, 5163, 5163, 5168, 5167, 5178,
            5169, 5182, 5179, 5164, 5179, 5172, 1606, 1601, 1607, 1628, 1627, 1618, 5063, 5066, 5066, 5065, 5056, 5060,
            5067, 7492, 7491, 7513, 928, 931, 930, 939, 3574, 3580, 3583, 3569, 3556, 7424, 7431, 7425, 7450, 7453,
            7444, 7468, 7424, 7446, 7431};
}

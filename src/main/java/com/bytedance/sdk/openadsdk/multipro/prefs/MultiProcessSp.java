/*
 * Gives every process a typed key-value store whose data lives behind a content provider, so reads
 * and writes go through ContentResolver rather than a local SharedPreferences. Each call builds a
 * URI from the provider base (ProcessConfig.providerUri plus a fixed suffix), a per-operation
 * segment and the key. When spName is non-empty, an extra path naming the store is added. Reads
 * ask ContentResolver.getType for that URI and treat the returned string as the value, parsing it
 * into the wanted type; a sentinel reply, a null reply or any exception gives the default instead.
 * Writes send the value through update under one column name, and removals use delete. init must
 * run first: until appContext is set, isAvailable is false and every call returns its default or
 * does nothing.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.multipro.ProcessConfig;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * The put methods are static synchronized, so puts within one process are serialized on the class
 * object; the get methods take no lock.
 */
public class MultiProcessSp {

    /**
     * Set only by init. Because isAvailable requires it to be non-null, it also works as the
     * initialization flag for every operation.
     */
    private static Context appContext;

    private static Context getContext() {
        // Prefers the context stored by init and falls back to AdSdkManager's context only while
        // appContext is null.
        return appContext == null ? AdSdkManager.getContext() : appContext;
    }

    public static boolean isAvailable() {
        // Both contexts must be present: init must have set appContext, and AdSdkManager must
        // already hold its own context. If either is missing, a fixed message is logged and the
        // class reports itself unavailable.
        if (appContext == null || AdSdkManager.getContext() == null) {
            Logger.log(decodeString(113, 183, 5099));
            return false;
        }
        return true;
    }

    /**
     * 获取String类型数据
     * 同putString
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return String 返回对应的值
     */
    public static String getString(String spName, String key, String defaultValue) {
        // Every public operation checks availability first, so a call made before init returns
        // defaultValue without touching the resolver.
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                // URI shape is base + operation segment + key + buildPath(spName). A null spName
                // and an empty one both add no suffix, so they address the same default store.
                final Uri uri = Uri.parse(getBaseUri() + decodeString(209, 216, 6382) + key + buildPath(spName));
                // getType is used as a read channel here: the provider answers with the stored
                // value as the returned type string instead of a MIME type.
                final String type = contentResolverData.getType(uri);
                // A null reply and a reply equal to the fixed sentinel string both mean no stored
                // value, and both fall through to defaultValue.
                if (type != null && !type.equals(decodeString(216, 220, 247))) {
                    return type;
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 保存String类型数据
     * 同putString
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putString(String spName, String key, String value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                // Writes go through update with a single-column ContentValues. The returned row
                // count is ignored and any exception is swallowed, so a failed write gives the
                // caller no signal.
                final Uri uri = Uri.parse(getBaseUri() + decodeString(75, 82, 9911) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(82, 87, 1711), value);
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 保存Boolean类型数据
     * 同putBoolean
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putBoolean(String spName, String key, Boolean value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(32, 40, 5959) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(40, 45, 8740), value);
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 获取Int类型数据
     * 同putInt
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return int 返回对应的值
     */
    public static int getInt(String spName, String key, int defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                // Each value type builds its URI with its own fixed segment, so a get of one type
                // and a put of another address different URIs even for the same key.
                final Uri uri = Uri.parse(getBaseUri() + decodeString(10, 14, 1) + key + buildPath(spName));
                final String type = contentResolverData.getType(uri);
                if (type != null && !type.equals(decodeString(14, 18, 1904))) {
                    // A reply of "12" yields 12. A non-numeric reply makes Integer.parseInt throw
                    // NumberFormatException, which the catch below turns into defaultValue.
                    return Integer.parseInt(type);
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 保存int类型数据
     * 同putInt
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putInt(String spName, String key, Integer value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(56, 60, 4325) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(60, 65, 2993), value);
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 获取Long类型数据
     * 同putLong
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return long 返回对应的值
     */
    public static long getLong(String spName, String key, long defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(18, 23, 3780) + key + buildPath(spName));
                final String type = contentResolverData.getType(uri);
                if (type != null && !type.equals(decodeString(23, 27, 1747))) {
                    // Parsing works as in getInt: an unparsable reply ends in the catch, which
                    // returns defaultValue.
                    return Long.parseLong(type);
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 保存long类型数据
     * 同putLong
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putLong(String spName, String key, Long value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(65, 70, 7195) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(70, 75, 1313), value);
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 获取float类型数据
     * 同putFloat
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return float 返回对应的值
     */
    public static float getFloat(String spName, String key, float defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(0, 6, 7810) + key + buildPath(spName));
                final String type = contentResolverData.getType(uri);
                if (type != null && !type.equals(decodeString(6, 10, 4331))) {
                    // Float.parseFloat accepts forms such as "1.5" or "1e3". Anything else throws,
                    // and the catch returns defaultValue.
                    return Float.parseFloat(type);
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 保存float类型数据
     * 同putFloat
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putFloat(String spName, String key, Float value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(45, 51, 4293) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                contentValues.put(decodeString(51, 56, 1640), value);
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * 获取boolean类型数据
     * 同putBoolean
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return boolean 返回对应的值
     */
    public static boolean getBoolean(String spName, String key, boolean defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(183, 191, 5603) + key + buildPath(spName));
                final String type = contentResolverData.getType(uri);
                if (type != null && !type.equals(decodeString(191, 195, 7196))) {
                    // Boolean.parseBoolean never throws. Only a case-insensitive "true" gives
                    // true; any other non-sentinel reply, such as "yes", gives false rather than
                    // defaultValue.
                    return Boolean.parseBoolean(type);
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 获取Set&lt;String&gt;类型数据
     * 同putStringSet
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @return Set&lt;String&gt; 返回对应的值
     */
    @TargetApi(11)
    public static Set<String> getStringSet(String spName, String key, Set<String> defaultValue) {
        if (!isAvailable()) {
            return defaultValue;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(220, 231, 7341) + key + buildPath(spName));
                final String type = contentResolverData.getType(uri);
                if (type != null && !type.equals(decodeString(231, 235, 533))) {
                    // The reply must match a fixed pattern before it is parsed; a mismatch returns
                    // defaultValue.
                    if (!type.matches(decodeString(235, 241, 9174))) {
                        return defaultValue;
                    }
                    // Drops the first and last characters, which are the brackets that
                    // AbstractCollection.toString puts around the set written by putStringSet,
                    // then splits on a fixed separator. For example, a reply "[a, b]" becomes "a,
                    // b" before the split.
                    String[] strings = type.substring(1, type.length() - 1).split(decodeString(241, 243, 9710));
                    Set<String> stringSet = new HashSet<String>();
                    for (String s : strings) {
                        // A fixed token substitution is applied to every piece before it is added.
                        // The result is a new HashSet, so the original element order is not kept.
                        stringSet.add(s.replace(decodeString(243, 252, 6832), decodeString(252, 254, 9758)));
                    }
                    return stringSet;
                }
            }

        } catch (Throwable ignored) {

        }
        return defaultValue;
    }

    /**
     * 保存Set&lt;String&gt;类型数据
     * 同putStringSet
     *
     * @param spName 存储数据表名字,用于区分内容
     * @param key    关键字
     * @param value  值
     */
    public static synchronized void putStringSet(String spName, String key, Set<String> value) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                final Uri uri = Uri.parse(getBaseUri() + decodeString(87, 98, 5922) + key + buildPath(spName));
                final ContentValues contentValues = new ContentValues();
                // Builds a fresh HashSet, so the caller's set is left unchanged while each element
                // has a one-character string replaced by a longer token. A null value makes the
                // loop throw, and the catch drops the write.
                Set<String> stringSet = new HashSet<String>();
                for (String s : value) {
                    stringSet.add(s.replace(decodeString(98, 99, 5393), decodeString(99, 108, 7107)));
                }
                // The whole set travels as one string, its AbstractCollection.toString form, which
                // getStringSet later strips and splits.
                contentValues.put(decodeString(108, 113, 2113), stringSet.toString());
                contentResolverData.update(uri, contentValues, null, null);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * remove key 值
     */
    public static void removeKey(String spName, String key) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                // Deletes a single key by addressing its key URI; the provider's delete count is
                // ignored.
                contentResolverData.delete(
                        Uri.parse(getBaseUri() + decodeString(254, 259, 4656) + key + buildPath(spName))
                        , null, null);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * remove all key-value
     */
    public static void remove(String spName) {
        if (!isAvailable()) {
            return;
        }
        try {
            final ContentResolver contentResolverData = getResolver();
            if (contentResolverData != null) {
                // The key is left out of this URI, so the delete addresses the whole store named
                // by spName, or the default store when spName is empty.
                contentResolverData.delete(
                        Uri.parse(getBaseUri() + decodeString(27, 32, 3057) + buildPath(spName)), null, null);
            }
        } catch (Throwable ignored) {
        }

    }

    public static void init(Context context) {
        // Keeps the application context instead of the given context, so the static field does not
        // hold a shorter-lived one. A null argument falls back to AdSdkManager's context, which
        // may itself be null and keep the class unavailable.
        appContext = context == null ? AdSdkManager.getContext() : context.getApplicationContext();
    }

    /**
     * These overloads route plain values to the typed puts; int and long are boxed on the way.
     */
    public static void put(String spName, String key, String value) {
        putString(spName, key, value);
    }

    public static void put(String spName, String key, int value) {
        putInt(spName, key, value);
    }

    public static void put(String spName, String key, long value) {
        putLong(spName, key, value);
    }

    public static void put(String spName, String key, Set<String> value) {
        putStringSet(spName, key, value);
    }

    public static synchronized void putString(String key, String value) {
        // The two-argument forms pass a null spName, which buildPath turns into no suffix, so they
        // all share the default store.
        putString(null, key, value);
    }

    public static synchronized void putInt(String key, Integer value) {
        putInt(null, key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(null, key, defaultValue);
    }

    public static synchronized void putLong(String key, Long value) {
        putLong(null, key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getString(null, key, defaultValue);
    }

    private static String buildPath(String spName) {
        // A null or empty spName adds nothing. Otherwise a fixed path prefix is followed by spName
        // exactly as given, without URI encoding.
        if (TextUtils.isEmpty(spName)) {
            return "";
        }
        return decodeString(195, 209, 808) + spName;
    }

    private static ContentResolver getResolver() {
        try {
            // Checks availability again and swallows any exception, so callers only have to handle
            // a null resolver.
            if (isAvailable()) {
                return getContext().getContentResolver();
            }
        } catch (Throwable ignored) {
        }


        return null;
    }

    private static String getBaseUri() {
        // ProcessConfig.providerUri is read on every call, so a new value takes effect from the
        // next operation.
        return ProcessConfig.providerUri + decodeString(259, 265, 8318);
    }


    /**
     * Rebuilds a string by XOR-ing each element of encodedChars from start (inclusive) to end
     * (exclusive) with key and casting the result to char. The length is end - start, so (10, 14,
     * 1) yields four characters; a range outside the array throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    // 字符数组
    private static short[] encodedChars = {7908, 7918, 7917, 7907, 7926, 7853, 4229, 4254, 4231, 4231, 104, 111, 117, 46, 1822,
            1797, 1820, 1820, 3752, 3755, 3754, 3747, 3819, 1725, 1702, 1727, 1727, 2962, 2973, 2964, 2960, 2975, 5925,
            5928, 5928, 5931, 5922, 5926, 5929, 5992, 8786, 8773, 8776, 8785, 8769, 4259, 4265, 4266, 4260, 4273, 4330,
            1566, 1545, 1540, 1565, 1549, 4236, 4235, 4241, 4298, 3015, 3024, 3037, 3012, 3028, 7287, 7284, 7285, 7292,
            7220, 1367, 1344, 1357, 1364, 1348, 9924, 9923, 9925, 9950, 9945, 9936, 9880, 1753, 1742, 1731, 1754, 1738,
            5969, 5974, 5968, 5963, 5964, 5957, 6013, 5969, 5959, 5974, 5901, 5437, 7068, 7068, 7040, 7052, 7054, 7054,
            7042, 7068, 7068, 2103, 2080, 2093, 2100, 2084, 5055, 4995, 5006, 5067, 5000, 4996, 4997, 5023, 5006, 5011,
            5023, 5067, 4996, 5005, 5067, 5048, 5051, 5027, 5006, 4999, 5019, 5006, 5017, 5067, 4994, 5016, 5067, 4997,
            5022, 4999, 4999, 5063, 5067, 5019, 4999, 5006, 5002, 5016, 5006, 5067, 4994, 4997, 4994, 5023, 4994, 5002,
            4999, 4994, 5009, 5006, 5067, 5016, 5007, 4992, 5067, 4994, 4997, 5067, 4998, 5002, 4994, 4997, 5067, 5019,
            5017, 4996, 5000, 5006, 5016, 5016, 5505, 5516, 5516, 5519, 5510, 5506, 5517, 5580, 7282, 7273, 7280, 7280,
            791, 859, 856, 887, 846, 833, 836, 845, 887, 838, 841, 837, 845, 789, 6301, 6298, 6300, 6279, 6272, 6281,
            6337, 153, 130, 155, 155, 7390, 7385, 7391, 7364, 7363, 7370, 7410, 7390, 7368, 7385, 7298, 635, 608, 633,
            633, 9098, 9101, 9208, 9212, 9098, 9099, 9666, 9678, 6895, 6895, 6899, 6911, 6909, 6909, 6897, 6895, 6895,
            9778, 9790, 4700, 4703, 4702, 4695, 4639, 8273, 8202, 8225, 8205, 8206, 8273};
}

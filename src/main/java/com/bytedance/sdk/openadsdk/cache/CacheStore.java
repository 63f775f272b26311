/*
 * Keeps cache items as database rows reached through MultiProcessDb, each row holding the item's
 * key, its JSON text, the insert time and a zero, and reads them back as CacheItem objects. A
 * count and a flag are kept apart from the rows in PrefsProvider. Deletes by key build SQL text
 * with buildInClause, which splits the key list into chunks of at most 1000 keys and joins the
 * fragments. Clearing by age deletes rows with a two-argument where clause. Every SQL string and
 * key name comes from decode over DATA, and writers and loadAll lock on the instance.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.PrefsProvider;
import com.bytedance.sdk.openadsdk.multipro.db.MultiProcessDb;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore implements Repository<CacheItem> {

    /**
     * Shared table that every decode call reads; each call site names its own start, end and key,
     * and the ranges it uses cover 0 up to 407.
     */
    private static short[] DATA = new short[407];

    /**
     * Upper bound on keys in one IN group; buildInClause lowers any larger chunk size to this
     * value.
     */
    private static final int SQL_IN_MAX = 1000;

    private final Context context;

    private final PrefsProvider settings;

    public Context getContext() {
        // Falls back to the SDK-wide context when constructed with null, so database and prefs
        // calls still get a Context.
        return context == null ? AdSdkManager.getContext() : context;
    }

    public CacheStore(Context context) {
        this.context = context;
        // Built through getContext, so a null constructor argument already resolves to the SDK
        // context here.
        settings = PrefsProvider.getInstance(getContext());
    }

    @Override
    public List<CacheItem> load(int limit, String extraSql) {
        String whereSql = null;
        // The extra SQL and the limit are joined only when both are present; a limit of 0 or less,
        // or empty extraSql, leaves whereSql null, as loadAll's (-1, null) call does.
        if (limit > 0 && !TextUtils.isEmpty(extraSql)) {
            whereSql = extraSql + decode(247, 259, 6049) + limit;
        }

        List<CacheItem> list = new LinkedList<>();
        Cursor cursor = MultiProcessDb.query(getContext(), decode(259, 266, 7069), new String[]{}, null, null, null, null, whereSql);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex(decode(273, 275, 9105)));
                    String value = cursor.getString(cursor.getColumnIndex(decode(275, 280, 9666)));
                    // A row whose text is not valid JSON, such as the empty string insert writes
                    // for a null value, is skipped instead of failing the whole load.
                    try {
                        JSONObject json = new JSONObject(value);
                        list.add(new CacheItem(key, json));
                    } catch (JSONException e) {
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    @Override
    public List<CacheItem> loadAll() {
        // Load itself takes no lock, so only this path is serialized with the writers.
        synchronized (this) {
            return load(-1, null);
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when nothing has been stored yet.
        return settings.getInt(decode(386, 407, 9116), 0);
    }

    @Override
    public void setFlag(boolean z) {
        settings.putBoolean(decode(356, 371, 4281), z);
    }

    @Override
    public void setCount(int min) {
        settings.putInt(decode(280, 301, 6003), min);
    }

    @Override
    public boolean isFlagSet() {
        return settings.getBoolean(decode(371, 386, 8114), false);
    }

    @Override
    public void insert(CacheItem item) {
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put(decode(301, 303, 3474), item.key);
            // A null value is stored as an empty string, so the column is never null; load later
            // drops such rows.
            values.put(decode(303, 308, 3617), item.value != null ? item.value.toString() : "");
            values.put(decode(308, 316, 3554), System.currentTimeMillis());
            values.put(decode(316, 321, 8204), 0);
            MultiProcessDb.insert(getContext(), decode(321, 328, 8681), values);
        }
    }

    @Override
    public void delete(List<CacheItem> items) {
        synchronized (this) {
            // A null or empty list does nothing.
            if (!CollectionUtils.isEmpty(items)) {
                List<String> keys = new LinkedList<>();
                for (CacheItem item : items) {
                    keys.add(item.key);
                }
                // With 1000 as the chunk size, for example, 2500 keys become three IN groups
                // joined by the separator that close=true selects.
                String sql = decode(328, 354, 4567) + buildInClause(decode(354, 356, 2160), keys, 1000, true);
                MultiProcessDb.execSQL(getContext(), sql);
            }
        }
    }

    @Override
    public void deleteAndClear(List<CacheItem> items, int min, long endTime) {
        synchronized (this) {
            if (!CollectionUtils.isEmpty(items)) {
                // Any exception from either step is swallowed, and if deleteItems throws,
                // clearOldRows does not run.
                try {
                    deleteItems(items);
                    clearOldRows(min, endTime);
                } catch (Exception e) {
                }
            }
        }
    }

    private void clearOldRows(int min, long endTime) {
        synchronized (this) {
            // The cutoff is now minus endTime; now 100000 and endTime 60000 give 40000, passed
            // before min as the first where argument.
            long slideTime = System.currentTimeMillis() - endTime;
            MultiProcessDb.delete(getContext(), decode(32, 39, 3566), decode(39, 63, 385),
                    new String[]{String.valueOf(slideTime), String.valueOf(min)});
        }
    }

    @VisibleForTesting
    private void deleteItems(List<CacheItem> items) {
        synchronized (this) {
            List<String> keys = new LinkedList<>();
            for (CacheItem item : items) {
                keys.add(item.key);
            }
            String where = decode(63, 104, 9047) + buildInClause(decode(104, 106, 3527), keys, 1000, true);
            MultiProcessDb.execSQL(getContext(), where);
        }
    }

    private static String buildInClause(String columnName, List<?> keys, int chunkSize, boolean close) {
        // The close flag picks one of two pairs of opening and separator strings.
        String inWrapOpen = close ? decode(0, 4, 761) : decode(4, 12, 5048);
        String inWrapSeparator = close ? decode(12, 16, 1982) : decode(16, 21, 197);
        chunkSize = Math.min(chunkSize, SQL_IN_MAX);
        int dataSize = keys.size();
        // Ceiling division, so 2500 keys in chunks of 1000 give 3 pages, 2000 give 2 and 0 give
        // none.
        int totalPages = dataSize % chunkSize == 0 ? dataSize / chunkSize : dataSize / chunkSize + 1;
        StringBuilder sql = new StringBuilder();

        for (int targetPage = 0; targetPage < totalPages; targetPage++) {
            int fromIndex = targetPage * chunkSize;
            // The last page may be shorter; for 2500 keys page 2 covers indexes 2000 to 2500.
            int toIndex = Math.min(fromIndex + chunkSize, dataSize);

            String result = TextUtils.join(decode(21, 24, 7113), keys.subList(fromIndex, toIndex));
            result = firstNonEmpty(result, "");
            // The separator goes only between groups, never before the first one.
            if (targetPage != 0) {
                sql.append(inWrapSeparator);
            }
            sql.append(columnName).append(inWrapOpen).append(decode(24, 26, 4854)).append(result).append(decode(26, 28, 1691));
        }

        // An empty key list builds nothing, so the column name, the opening string and a decoded
        // tail are returned.
        return firstNonEmpty(sql.toString(), columnName + inWrapOpen + decode(28, 32, 4803));
    }

    @Override
    public void clearOld(int i, long j) {
        synchronized (this) {
            // The lock is re-entrant, so clearOldRows taking the same monitor again does not
            // block.
            clearOldRows(i, j);
        }
    }

    public static String getStatement() {
        return decode(106, 247, 2565);
    }

    private static String firstNonEmpty(String firstNonNull, String second) {
        // Falls back to the second string when the first is null or empty.
        return !TextUtils.isEmpty(firstNonNull) ? firstNonNull : second;
    }

    // XOR-decodes the slice [start, end) of DATA with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (DATA[start + i] ^ key);
        }
        return new String(chars);
    }
}

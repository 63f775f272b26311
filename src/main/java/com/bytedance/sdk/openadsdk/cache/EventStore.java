/*
 * Stores report events as rows in a table reached through MultiProcessDb, and keeps a counter and
 * a flag in preferences. insert writes one row per event, and query reads rows back as ReportEvent
 * objects, dropping any row whose payload does not parse as JSON. Deletion runs raw SQL whose id
 * filter comes from buildIdClause. deleteAndTrim removes the given events and then trims by age
 * and count. The methods that write to the database synchronize on the instance. Every column
 * name, preference key and SQL fragment is produced by $ from the static short table.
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
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore implements Repository<ReportEvent> {

    /**
     * Each string is the slice [start, end) of this table, with every element XORed with the key
     * passed to $.
     */
    private static short[] $ = new short[405];

    protected final PrefsProvider prefs;
    private final Context context;

    public EventStore(Context context) {
        this.context = context;
        // This runs after the context field is set, so getContext sees the passed context and
        // falls back to AdSdkManager.getContext() only when it is null.
        this.prefs = PrefsProvider.get(getContext());
    }

    /**
     * Subclasses override this, so every query and delete below targets their table instead.
     */
    public String getTableName() {
        return $(397, 405, 9300);
    }

    public static String getCreateTableSql() {
        return $(92, 234, 6170);
    }

    @Override
    public void insert(ReportEvent reportEvent) {
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put($(287, 289, 2350), reportEvent.id);
            // A null payload is stored as an empty string; query later fails to parse that as a
            // JSONObject and silently drops the row.
            values.put($(289, 294, 303), reportEvent.payload == null ? "" : reportEvent.payload.toString());
            // Insertion time in milliseconds, compared with the cutoff that deleteExpired computes
            // from the current time.
            values.put($(294, 302, 412), System.currentTimeMillis());
            values.put($(302, 307, 4114), 0);
            MultiProcessDb.insert(getContext(), getTableName(), values);
        }
    }

    @Override
    public List<ReportEvent> queryAll() {
        synchronized (this) {
            return query(-1, null);
        }
    }

    @Override
    public List<ReportEvent> query(int limit, String sortOrder) {
        // The combined order-and-limit string is built only when limit is positive and sortOrder
        // is non-empty; queryAll passes -1 and null, so it reads every row.
        String _lim = limit > 0 && !TextUtils.isEmpty(sortOrder) ? sortOrder + $(234, 246, 8305) + limit : null;
        List<ReportEvent> list = new LinkedList<>();
        Cursor c = MultiProcessDb.query(
                getContext(),
                getTableName(),
                new String[]{},
                null,
                null,
                null, null,
                _lim
        );
        if (c != null) {
            try {
                JSONObject payload;
                String idRaw;
                String payload_raw;
                while (c.moveToNext()) {
                    idRaw = c.getString(c.getColumnIndex($(253, 255, 3975)));
                    payload_raw = c.getString(c.getColumnIndex($(255, 260, 5998)));
                    try {
                        // Rows with malformed or empty payload JSON are skipped rather than
                        // failing the whole read.
                        payload = new JSONObject(payload_raw);
                        list.add(new ReportEvent(
                                idRaw,
                                payload
                        ));
                    } catch (JSONException ignored) {
                    }
                }
            } finally {
                // The finally block closes the cursor even when a column lookup throws.
                if (c != null) {
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * 按 id 列表构建过滤子句，列表过长时分批拼接
     *
     * @param keyName 列名
     * @param idList  id 列表
     * @param maxRow  每批最大条数
     * @param include 条件类型开关
     * @return 过滤子句
     */
    private static String buildIdClause(String keyName, List<?> idList,
                                        int maxRow, boolean include) {
        final String _operator = include ? $(0, 4, 4247) : $(4, 12, 1002);
        final String _separator = include ? $(12, 16, 4921) : $(16, 21, 2900);
        // Batches are capped at 1000 ids. For example, 2500 ids give three batches: [0,1000),
        // [1000,2000) and [2000,2500).
        final int _maxRows = Math.min(maxRow, 1000);
        final int _size = idList.size();
        // Ceiling division. With 2500 ids and a batch size of 1000, 2500 % 1000 is 500, so the
        // result is 2 + 1 = 3.
        final int _subListCount =
                _size % _maxRows == 0 ? _size / _maxRows : _size / _maxRows + 1;
        StringBuilder sb = new StringBuilder();
        int offset, end;
        String where, idsStr;
        List<?> subList;
        for (int i = 0; i < _subListCount; i++) {
            offset = _maxRows * i;
            end = Math.min(offset + _maxRows, _size);
            subList = idList.subList(offset, end);
            idsStr = firstNonEmpty(TextUtils.join($(21, 24, 2468), subList), "");
            // The separator goes only between batches, never before the first one.
            if (i != 0) {
                sb.append(_separator);
            }
            sb.append(keyName).append(_operator).append($(24, 26, 9766)).append(idsStr).append($(26, 28, 5516));
        }
        // For an empty id list the loop runs zero times and sb stays empty, so this fallback
        // clause is returned instead.
        final String defVal = keyName + _operator + $(28, 32, 8217);
        where = firstNonEmpty(sb.toString(), defVal);

        return where;
    }

    /**
     * Returns the first non-empty argument; if every argument is empty or null, it returns the
     * last one as it is.
     */
    private static String firstNonEmpty(String... strList) {
        for (String str : strList) {
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return strList[strList.length - 1];
    }

    private void deleteExpired(int maxCount, long maxTime) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Cutoff is now minus maxTime; for example, now 10,000,000 and maxTime 3,600,000 give
            // 6,400,000, passed with maxCount as the two bind arguments.
            long expire = now - maxTime;

            MultiProcessDb.delete(
                    getContext(),
                    getTableName(),
                    $(32, 56, 801),
                    new String[]{String.valueOf(expire), String.valueOf(maxCount)}
            );
        }
    }

    @VisibleForTesting
    private void deleteEvents(List<ReportEvent> items) {
        synchronized (this) {
            List<String> ids = new LinkedList<>();
            for (ReportEvent elem : items) {
                ids.add(elem.id);
            }
            // Raw SQL built from the table name and an id clause split into batches of at most
            // 1000 ids.
            String _sql = $(56, 63, 5200) + getTableName()
                    + $(63, 90, 2467) + buildIdClause($(90, 92, 9697), ids, 1000, true);
            MultiProcessDb.execSQL(getContext(), _sql);
        }
    }

    @Override
    public void deleteAndTrim(List<ReportEvent> items, int maxCount, long maxTime) {
        synchronized (this) {
            // A null or empty list returns at once, so no age or count trimming happens either.
            if (CollectionUtils.isEmpty(items)) return;

            // Any exception is swallowed; if deleteEvents throws, deleteExpired is skipped for
            // this call.
            try {
                deleteEvents(items);
                deleteExpired(maxCount, maxTime);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * The counter and flag live in preferences rather than the table, and are not guarded by the
     * instance lock.
     */
    @Override
    public void setCounter(int value) {
        prefs.putInt($(260, 287, 8341), value);
    }

    @Override
    public int getCounter() {
        return prefs.getInt($(370, 397, 6183), 0);
    }

    @Override
    public void setFlag(boolean e) {
        prefs.putBoolean($(328, 349, 5422), e);
    }

    @Override
    public boolean getFlag() {
        return prefs.getBoolean($(349, 370, 243), false);
    }

    @Override
    public void clearExpired(int maxCount, long minTime) {
        synchronized (this) {
            // Runs the same trim as deleteAndTrim without removing specific events; the nested
            // lock is reentrant.
            deleteExpired(maxCount, minTime);
        }
    }

    @Override
    public void delete(List<ReportEvent> list) {
        synchronized (this) {
            // Same as deleteEvents, except that an empty or null list is ignored, and the SQL
            // pieces come from their own slices.
            if (CollectionUtils.isEmpty(list)) return;
            List<String> ids = new LinkedList<>();
            for (ReportEvent elem : list) {
                ids.add(elem.id);
            }
            String _sql = $(307, 319, 4234) + getTableName()
                    + $(319, 326, 5204) + buildIdClause($(326, 328, 9639), ids, 1000, true);
            MultiProcessDb.execSQL(getContext(), _sql);
        }
    }

    public Context getContext() {
        return this.context == null ? AdSdkManager.getContext() : this.context;
    }

    private static String $(int start, int end, int key) {
        // The result has end - start characters; for example, $(0, 4, k) XORs the table's elements
        // 0 to 3 with k.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }

}

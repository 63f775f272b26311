/*
 * Opens one SQLiteOpenHelper per process, lazily and with the application context, on the first
 * call to any static method, and fetches the writable database on each call. onCreate runs the
 * statements supplied by the store classes one by one, logging and skipping any that fails so the
 * others are still tried. Each public wrapper catches every exception, logs it and returns null
 * for query or nothing otherwise, so callers cannot tell a failed write from a successful one.
 */
package com.bytedance.sdk.openadsdk.multipro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.cache.CacheStore;
import com.bytedance.sdk.openadsdk.cache.EventStore;
import com.bytedance.sdk.openadsdk.cache.ReportEventStore;
import com.bytedance.sdk.openadsdk.tracking.DatabaseEventStore;
import com.bytedance.sdk.openadsdk.utils.Logger;

/**
 * The SDK's database, shared by its stores. Every call fails quietly: a query then gives null and
 * a write does nothing.
 */
public class MultiProcessDb {
    private static final String NAME = "ttopensdk.db";
    /**
     * volatile for the double-checked creation in db.
     */
    private static volatile SQLiteOpenHelper helper;

    protected MultiProcessDb() {
    }

    private static SQLiteDatabase db(Context context) {
        if (helper == null) {
            synchronized (MultiProcessDb.class) {
                if (helper == null) {
                    // The application context is kept rather than the caller's, so a passed
                    // Activity is not held by the static helper.
                    helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, 1) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {
                            // Runs only when the database file is first created; an existing file
                            // skips onCreate.
                            String[] statements = {CacheStore.getStatement(), EventStore.getCreateTableSql(),
                                    ReportEventStore.getStoreName(), DatabaseEventStore.getTableName()};
                            for (String sql : statements) {
                                // Each statement has its own try, so one failure does not stop the
                                // rest.
                                try {
                                    db.execSQL(sql);
                                } catch (Exception e) {
                                    Logger.error("MultiProcessDb", "table not created", e);
                                }
                            }
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    };
                }
            }
        }
        // The first call creates or opens the file, which runs onCreate; its failures reach the
        // callers' try blocks.
        return helper.getWritableDatabase();
    }

    public static Cursor query(Context context, String table, String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy) {
        try {
            // Returns the live Cursor, which the caller must close; null means the query failed.
            return db(context).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            Logger.error("MultiProcessDb", "query failed", e);
            return null;
        }
    }

    public static void insert(Context context, String table, ContentValues values) {
        try {
            // insert reports a conflict by returning -1 rather than throwing, and that value is
            // not kept, so the caller learns nothing either way.
            db(context).insert(table, null, values);
        } catch (Exception e) {
            Logger.error("MultiProcessDb", "insert failed", e);
        }
    }

    public static void update(Context context, String table, ContentValues values, String where, String[] whereArgs) {
        try {
            // The number of changed rows is not passed back to the caller.
            db(context).update(table, values, where, whereArgs);
        } catch (Exception e) {
            Logger.error("MultiProcessDb", "update failed", e);
        }
    }

    public static void delete(Context context, String table, String where, String[] whereArgs) {
        try {
            // As with update, the count of deleted rows is dropped.
            db(context).delete(table, where, whereArgs);
        } catch (Exception e) {
            Logger.error("MultiProcessDb", "delete failed", e);
        }
    }

    public static void execSQL(Context context, String sql) {
        try {
            // Raw SQL with no bound arguments; any failure is only logged.
            db(context).execSQL(sql);
        } catch (Exception e) {
            Logger.error("MultiProcessDb", "statement failed", e);
        }
    }
}

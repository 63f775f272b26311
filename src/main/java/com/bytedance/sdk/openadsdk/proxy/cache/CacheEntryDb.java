/*
 * Stores in SQLite the full length and content type of a cached resource, one row per cache key
 * and cache type, and removes rows whose file is gone. get reads one row or returns null, put
 * writes one row, and notifyChanged deletes the rows of one type whose keys are not in the given
 * set. Because the primary key is the pair (key, type), put overwrites an existing row instead of
 * adding a second one.
 */
package com.bytedance.sdk.openadsdk.proxy.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The database of cache entries, one row per key and type.
 */
public class CacheEntryDb extends SQLiteOpenHelper {
    private static final String TABLE = "video_cache_entry";

    private CacheEntryDb(Context context) {
        super(context, "tt_video_proxy.db", null, 1);
    }

    /**
     * Holds the application context, so the helper does not keep an activity alive.
     */
    public static CacheEntryDb create(Context context) {
        return new CacheEntryDb(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT NOT NULL, type INTEGER NOT NULL,"
                + " length INTEGER NOT NULL, info TEXT, PRIMARY KEY (key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public CacheEntry get(String key, int type) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"length", "info"},
                "key = ? AND type = ?", new String[]{key, String.valueOf(type)}, null, null, null);
        try {
            // Columns are read by their position in the projection: 0 is length and 1 is info.
            return cursor.moveToFirst() ? new CacheEntry(key, type, cursor.getInt(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    public void put(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("key", entry.key);
        values.put("type", entry.type);
        values.put("length", entry.length);
        values.put("info", entry.info);
        // CONFLICT_REPLACE makes a second put for the same key and type overwrite length and info.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * keys is the full set of files the cache of this type still holds; entries of other keys go.
     */
    public void notifyChanged(Set<String> keys, int type) {
        SQLiteDatabase db = getWritableDatabase();
        List<String> stale = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{"key"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, null);
        try {
            // Stale keys are collected first and deleted only after the cursor is closed. Example:
            // rows a, b and c of type 0 with keys {a} delete b and c, and rows of type 1 stay. An
            // empty set deletes every row of that type.
            while (cursor.moveToNext()) {
                if (!keys.contains(cursor.getString(0))) {
                    stale.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        for (String key : stale) {
            db.delete(TABLE, "key = ? AND type = ?", new String[]{key, String.valueOf(type)});
        }
    }
}

/*
 * Stores SourceInfo records (url, length, mime) in one SQLite table through SQLiteOpenHelper,
 * which creates the table on first open and refuses any schema upgrade. get runs a parameterised
 * query bound to the url and maps the first matching row to a SourceInfo. put calls get first to
 * choose between updating matching rows and inserting a new one. Table, column and clause names
 * are decoded from encodedStrings when the class loads.
 */
package com.ixtavio.videocache.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavio.videocache.Preconditions;
import com.ixtavio.videocache.SourceInfo;

final class SqliteCache extends SQLiteOpenHelper implements SourceCache {
    // must be initialized before the constants below that decode from it
    private static short[] encodedStrings = new short[] {5479, 5457, 5468, 2408, 2415, 2417, 5450, 5443, 5448, 5441, 5458, 5454, 4283, 4287, 4283, 4275,   5714, 5757, 5751, 5729, 5756, 5754, 5751, 5701, 5754, 5751, 5750, 5756, 5712, 5746, 5744, 5755, 5750, 5693, 5751, 5745,   5316, 5368, 5346, 5349, 5364, 5362, 5342, 5369, 5361, 5368,   7321, 7326, 7296, 7377, 7379,   1098, 1101, 1107, 4532, 4541, 4534, 4543, 4524, 4528, 8323, 8327, 8323, 8331,   424, 431, 433, 5114, 5107, 5112, 5105, 5090, 5118,   2198, 2194, 2198, 2206,   3627, 3607, 3597, 3594, 3611, 3613, 3633, 3606, 3614, 3607,   5335, 5328, 5326, 5279, 5277,   6738, 6766, 6772, 6771, 6754, 6756, 6728, 6767, 6759, 6766,   25271, 25254, 25265, 25269, 25248, 25265, 25300, 25248, 25269, 25270, 25272, 25265, 25300, 25255, 25243, 25217, 25222, 25239, 25233, 25277, 25242, 25234, 25243, 25300, 25308, 25259, 25245, 25232, 25300, 25277, 25274, 25248, 25265, 25267,   25265, 25254, 25300, 25252, 25254, 25277, 25273, 25269, 25254, 25261, 25300, 25279, 25265, 25261, 25300, 25269, 25249, 25248, 25275, 25277, 25274, 25271, 25254, 25265, 25273, 25265, 25274, 25248, 25300, 25274, 25275, 25248, 25300, 25274, 25249, 25272, 25272, 25304, 25217, 25222, 25240,   25300, 25248, 25265, 25260, 25248,   25300, 25274, 25275, 25248, 25300, 25274, 25249, 25272, 25272, 25304, 25241, 25245, 25241, 25233,   25300, 25248, 25265, 25260, 25248,   25304, 25240, 25233, 25242, 25235, 25216, 25244,   25300,   25277, 25274, 25248, 25265, 25267, 25265, 25254, 25309, 25295,   -30386, -30347, -30350, -30360, -30351, -30343, -30403, -30349, -30350, -30359, -30403, -30337, -30344, -30403, -30338, -30340, -30351, -30351, -30344, -30343, -30413, -30403, -30391, -30347, -30344, -30353, -30344, -30403, -30348, -30354, -30403, -30349, -30350, -30403, -30340, -30349, -30364, -30403, -30352, -30348, -30342, -30353, -30340, -30359, -30348, -30350, -30349};

    /**
     * The projection that get passes to every query.
     */
    private static final String[] columns = {
        decodeString(0, 3, 5432),
        decodeString(3, 6, 2333),
        decodeString(6, 12, 5414),
        decodeString(12, 16, 4310)
    };

    private static final String NAME_DB = decodeString(16, 36, 5651);
    private static final String TABLE_NAME = decodeString(36, 46, 5271);

    private static final String WHERE_CLAUSE = decodeString(46, 51, 7404);

    SqliteCache(Context context) {
        // Schema version 1 and a null cursor factory, so SQLite uses its default cursors; opening
        // a database stored at another version goes to onUpgrade.
        super(context, NAME_DB, null, 1);
        // The check can only run after super, because Java requires the superclass constructor to
        // be called first.
        Preconditions.checkNotNull(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Preconditions.checkNotNull(db);
        // Runs only when the database has no stored version yet, for example on the first
        // getReadableDatabase or getWritableDatabase call, and executes the table creation
        // statement.
        db.execSQL(decodeString(102, 218, 25332));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Always throws, so opening a database stored at another version fails with this
        // exception.
        throw new IllegalStateException(decodeString(218, 265, -30435));
    }

    @Override
    public SourceInfo get(String url) {
        Preconditions.checkNotNull(url);
        Cursor cursor = null;
        try {
            // The url is bound as a selection argument rather than concatenated into the clause,
            // so quotes or other SQL characters in it need no escaping.
            cursor = getReadableDatabase().query(TABLE_NAME, columns, WHERE_CLAUSE, new String[]{url}, null, null, null);
            // No matching row yields null; if several rows match, only the first is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, and getColumnIndexOrThrow throws IllegalArgumentException
            // if the result lacks one.
            return new SourceInfo(cursor.getString(cursor.getColumnIndexOrThrow(decodeString(51, 54, 1087))), cursor.getLong(cursor.getColumnIndexOrThrow(decodeString(54, 60, 4568))), cursor.getString(cursor.getColumnIndexOrThrow(decodeString(60, 64, 8430))));
        } finally {
            if (cursor != null) {
                // Runs on both return paths and when the query or the column lookup throws, so the
                // cursor never stays open.
                cursor.close();
            }
        }
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        Object[] required = {url, sourceInfo};
        // A null url or a null sourceInfo throws before the database is touched.
        for (int i = 0; i < required.length; i++) {
            if (required[i] == null) {
                throw new NullPointerException();
            }
        }
        // update an existing row, otherwise insert a new one
        boolean exist = get(url) != null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString(64, 67, 477), sourceInfo.url);
        contentValues.put(decodeString(67, 73, 5014), Long.valueOf(sourceInfo.length));
        contentValues.put(decodeString(73, 77, 2299), sourceInfo.mime);
        // The url argument selects the rows to update, while the stored url comes from
        // sourceInfo.url; if the two differ, the matching row's url is overwritten.
        if(exist) {
            getWritableDatabase().update(decodeString(77, 87, 3704), contentValues, decodeString(87, 92, 5282), new String[]{url});
        } else {
            getWritableDatabase().insert(decodeString(92, 102, 6657), null, contentValues);
        }
    }

    // XOR-decodes a slice of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start+i]^key);
        }
        return new String(chars);
    }
}

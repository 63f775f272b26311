/*
 * Stores crash records as rows keyed by a string and stamped with a time. exists counts rows
 * matching a key, insertRow refuses keys already present and then runs a follow-up statement over
 * the same table, getColumns declares four columns, and toValues fills two of them.
 * CrashDatabaseHelper creates this table, and CrashDatabaseManager calls exists and insertRow on
 * it.
 */
package com.bytedance.tea.crash.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bytedance.tea.crash.database.model.CrashRecord;
import com.bytedance.tea.crash.device2.Logger;

import java.util.HashMap;

public final class EventTable extends AbstractTable<CrashRecord> {
    /**
     * Holds the table name, column names and types, the selection clause and the follow-up
     * statement pieces; decode picks them by index range.
     */
    private static short[] encodedStrings = {5491, 5474, 5479, 5499, 5502, 5492, 5494, 5475, 5490, 5499, 5496, 5488, 712, 729, 716, 720, 4733, 4730, 4711, 4721, 4710, 4704, 4683, 4704, 4733, 4729, 4721, 6776, 6761, 6780, 6752, 7013, 7028, 7017, 7013, 3815, 3808, 3837, 3819, 3836, 3834, 3793, 3834, 3815, 3811, 3819, 4983, 4976, 4970, 4987, 4985, 4987, 4972, 7348, 7337, 7333, 7392, 9798, 9815, 9802, 9798, 407, 394, 390, 448, 9542, 9559, 9546, 9542, 212, 213, 220, 213, 196, 213, 144, 214, 194, 223, 221, 144, 331, 284, 259, 270, 281, 270, 331, 308, 258, 271, 331, 258, 261, 331, 323, 280, 270, 263, 270, 264, 287, 331, 308, 258, 271, 331, 269, 281, 260, 262, 331, 2854, 2921, 2932, 2914, 2915, 2932, 2854, 2916, 2943, 2854, 2927, 2920, 2933, 2915, 2932, 2930, 2905, 2930, 2927, 2923, 2915, 2854, 2914, 2915, 2933, 2917, 2854, 2922, 2927, 2923, 2927, 2930, 2854, 2871, 2870, 2870, 2870, 2854, 2921, 2912, 2912, 2933, 2915, 2930, 2854, 2867, 2870, 2870, 2863, 9002, 9019, 9006, 9010, 9063, 9061};

    /**
     * Returns false for a null database or a null or empty key, since TextUtils.isEmpty covers
     * both. A query that throws is logged and counts as zero rows, so it also yields false.
     */
    public final boolean exists(SQLiteDatabase database, String key) {
        if (database != null && !TextUtils.isEmpty(key)) {
            int count = 0;
            try {
                // The key is bound as a selection argument rather than spliced into the clause. A
                // null projection fetches every column, although only the row count is used.
                Cursor cursor = database.query(this.tableName, null, decode(161, 167, 9050), new String[]{key}, null, null, null);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Logger.logWarning(e);
            }
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    // Skips records whose key is already stored.
    @Override
    public final void insertRow(SQLiteDatabase database, CrashRecord crashRecord) {
        // A null database makes exists return false, so execution goes on. super.insertRow then
        // skips the insert, and the later execSQL fails inside the try and is logged.
        if (crashRecord != null && !exists(database, crashRecord.key)) {
            super.insertRow(database, crashRecord);
            // The follow-up statement names the table twice between fixed fragments. It runs
            // whether or not the insert stored a row, since super.insertRow reports no result, and
            // its failure is logged without undoing the insert.
            StringBuilder sql = new StringBuilder();
            sql = sql.append(decode(69, 81, 176));
            sql = sql.append(this.tableName);
            sql = sql.append(decode(81, 112, 363));
            sql = sql.append(this.tableName);
            sql = sql.append(decode(112, 161, 2822));
            try {
                database.execSQL(sql.toString());
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    @Override
    protected final HashMap<String, String> getColumns() {
        HashMap<String, String> columns = new HashMap<>();
        // Four name/type pairs. Being a HashMap, their order in the created table may differ from
        // the order of these lines.
        columns.put(decode(27, 31, 6664), decode(31, 35, 6961));
        columns.put(decode(35, 46, 3726), decode(46, 53, 4926));
        columns.put(decode(53, 57, 7377), decode(57, 61, 9746));
        columns.put(decode(61, 65, 498), decode(65, 69, 9490));
        return columns;
    }

    public EventTable() {
        // The table name is decoded once per instance and kept in the base class's tableName.
        super(decode(0, 12, 5399));
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int index = start; index < end; index++) {
            chars[index - start] = (char) (encodedStrings[index] ^ xorKey);
        }
        return new String(chars);
    }

    @Override
    protected final ContentValues toValues(CrashRecord crashRecord) {
        CrashRecord record = crashRecord;
        ContentValues values = new ContentValues();
        // Only two of the four declared columns get values here. The other two take whatever their
        // column definitions give on insert.
        values.put(decode(12, 16, 696), record.key);
        // The time is boxed to Long to match ContentValues.put(String, Long).
        values.put(decode(16, 27, 4628), Long.valueOf(record.time));
        return values;
    }
}

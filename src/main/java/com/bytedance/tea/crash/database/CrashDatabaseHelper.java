/*
 * Provides the SQLite open helper for the crash store: a version-1 database whose file name is
 * built by decode when the helper is constructed. On first creation it lays out the event table
 * through EventTable, and on a version change it does nothing.
 */
package com.bytedance.tea.crash.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.bytedance.tea.crash.database.table.EventTable;

public final class CrashDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Only decode reads this table; the constructor uses it to build the database name passed to
     * the superclass.
     */
    private static short[] encodedStrings = {1372, 1346, 1350, 1370, 1389, 1374, 1373, 1365, 1308, 1366, 1360};

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public CrashDatabaseHelper(@Nullable Context context) {
        // The version is fixed at 1, and onUpgrade is empty, so raising it would leave an existing
        // file's tables exactly as they were.
        super(context, decode(0, 11, 1330), null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not yet exist; the column layout comes from
        // EventTable.getColumns.
        new EventTable().createTable(database);
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int xorKey) {
        // Each output char is the table entry at the same offset XORed with the key, so the result
        // has end - start chars.
        char[] chars = new char[end - start];
        for (int index = start; index < end; index++) {
            chars[index - start] = (char) (encodedStrings[index] ^ xorKey);
        }
        return new String(chars);
    }
}

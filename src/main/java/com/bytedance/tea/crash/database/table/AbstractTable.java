/*
 * Serves as the base for a SQLite table bound to one name. A subclass supplies a
 * column-name-to-type map and the conversion of a row object into ContentValues. createTable joins
 * fixed fragments, the table name and each column into one statement and runs it, and insertRow
 * stores one converted row. Failures are logged or printed rather than thrown to callers.
 */
package com.bytedance.tea.crash.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.tea.crash.device2.Logger;

import java.util.HashMap;

public abstract class AbstractTable<T> {
    /**
     * Holds the statement fragments and the keyColumn text; decode picks slices by index range.
     */
    private static short[] encodedStrings = {5323, 5373, 5360, 2768, 2753, 2774, 2770, 2759, 2774, 2739, 2759, 2770, 2769, 2783, 2774, 2739, 2150, 2158, 2073, 2095, 2082, 2150, 2063, 2056, 2066, 2051, 2049, 2051, 2068, 2150, 2070, 2068, 2063, 2059, 2055, 2068, 2079, 2150, 2061, 2051, 2079, 2150, 2055, 2067, 2066, 2057, 2063, 2056, 2053, 2068, 2051, 2059, 2051, 2056, 2066, 2154, 2150, 1312, 928, 956};
    protected final String keyColumn = decode(0, 3, 5268);
    protected final String tableName;

    /**
     * Keys are column names and values are type declarations appended verbatim. Because callers
     * iterate a HashMap, columns appear in hash order, not insertion order.
     */
    protected abstract HashMap<String, String> getColumns();

    /**
     * Called only after insertRow has checked that the row is non-null.
     */
    protected abstract ContentValues toValues(T t);

    protected AbstractTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A null database or row is skipped without notice. Other exceptions are logged, and no
     * outcome is reported to the caller.
     */
    public void insertRow(SQLiteDatabase database, T rowData) {
        if (database != null && rowData != null) {
            try {
                database.insert(this.tableName, null, toValues(rowData));
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    /**
     * The statement is built as a fragment, the table name, a fragment, then for each column its
     * name, a separator, its type and a trailing separator. The last character is then removed and
     * a closing fragment appended. Any failure is printed and the table is not created.
     */
    public final void createTable(SQLiteDatabase database) {
        try {
            StringBuilder sql;
            StringBuilder sql2 = new StringBuilder();
            sql = sql2.append(decode(3, 16, 2707));
            sql = sql.append(this.tableName);
            sql = sql.append(decode(16, 57, 2118));
            HashMap<String, String> columns = getColumns();
            for (String columnName : columns.keySet()) {
                sql = sql.append(columnName);
                sql = sql.append(decode(57, 58, 1280));
                sql = sql.append(columns.get(columnName));
                sql = sql.append(decode(58, 59, 908));
            }
            // Drop the trailing separator after the last column.
            sql.delete(sql.length() - 1, sql.length());
            sql.append(decode(59, 60, 917));
            // Runs on the database it is given, which in CrashDatabaseHelper is the one being
            // created inside onCreate.
            database.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int xorKey) {
        // Each output char is the table entry at the same offset XORed with the key; the result
        // has end - start chars.
        char[] chars = new char[end - start];
        for (int index = start; index < end; index++) {
            chars[index - start] = (char) (encodedStrings[index] ^ xorKey);
        }
        return new String(chars);
    }
}

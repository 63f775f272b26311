package com.ss.android.socialbase.downloader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Compiled insert, update and delete statements of one table. The table is created on first
 * use with the given columns, all of numeric affinity so that ids given as query text match the
 * stored numbers; update sets every column and delete matches the key columns, whose values are
 * bound after the row's own values.
 */
public final class TableStatements {

    private final SQLiteDatabase database;
    private final String table;
    private final String[] columns;
    private final String[] keyColumns;
    private SQLiteStatement insertStatement;
    private SQLiteStatement updateStatement;
    private SQLiteStatement deleteStatement;

    public TableStatements(SQLiteDatabase database, String table, String[] columns, String[] keyColumns) {
        this.database = database;
        this.table = table;
        this.columns = columns;
        this.keyColumns = keyColumns;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i]).append(" NUMERIC");
        }
        database.execSQL(sql.append(')').toString());
    }

    public synchronized SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (")
                    .append(String.join(", ", columns)).append(") VALUES (");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            insertStatement = database.compileStatement(sql.append(')').toString());
        }
        return insertStatement;
    }

    public synchronized SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(columns[i]).append(" = ?");
            }
            updateStatement = database.compileStatement(sql.append(where()).toString());
        }
        return updateStatement;
    }

    public synchronized SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            deleteStatement = database.compileStatement("DELETE FROM " + table + where());
        }
        return deleteStatement;
    }

    private String where() {
        StringBuilder sql = new StringBuilder(" WHERE ");
        for (int i = 0; i < keyColumns.length; i++) {
            sql.append(i == 0 ? "" : " AND ").append(keyColumns[i]).append(" = ?");
        }
        return sql.toString();
    }
}

package com.heytap.storage.db;

import android.content.ContentValues;

import java.util.List;

/**
 * The writes available inside a transaction. A where clause of null or "" matches every row.
 */
public interface DatabaseSession {
    int delete(String where, Class<?> entity);

    Long[] insert(List<?> rows, InsertType type);

    int update(ContentValues values, String where, Class<?> entity);

    enum InsertType {
        REPLACE,
        IGNORE
    }
}

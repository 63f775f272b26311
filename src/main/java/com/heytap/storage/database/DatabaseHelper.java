/*
 * Opens a DatabaseClient for the given config and exposes only its reads by column name and its
 * close.
 */
package com.heytap.storage.database;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.storage.db.DatabaseClient;
import com.heytap.storage.db.DatabaseConfig;
import com.heytap.storage.db.query.QueryRequest;

import java.util.List;

/**
 * Reads rows of a database by column name, through the database client.
 */
public final class DatabaseHelper {
    private final DatabaseClient client;

    public DatabaseHelper(Context context, DatabaseConfig config) {
        this.client = new DatabaseClient(context, config);
    }

    /**
     * Rows come back as ContentValues through queryValues, so entity only chooses the table, by
     * its simple name.
     */
    public List<ContentValues> query(QueryRequest request, Class<?> entity) {
        return client.queryValues(request, entity);
    }

    public void close() {
        client.close();
    }
}

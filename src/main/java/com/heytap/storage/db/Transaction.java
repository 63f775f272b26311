package com.heytap.storage.db;

/**
 * Work run inside one database transaction; returning false rolls it back.
 */
public interface Transaction {
    boolean execute(DatabaseSession session);
}

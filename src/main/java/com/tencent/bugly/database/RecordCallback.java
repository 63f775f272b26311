package com.tencent.bugly.database;

/**
 * Handed to the store's asynchronous operations.
 */
public interface RecordCallback {
}

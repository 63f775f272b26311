/*
 * Holds one lazily created, process-wide store for crash records: a writable database plus one
 * EventTable. open must run first; before that, hasRecord answers false and save does nothing.
 * Every instance method is synchronized on the singleton, so opening, lookups and inserts from
 * different threads never interleave.
 */
package com.bytedance.tea.crash.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.tea.crash.database.model.CrashRecord;
import com.bytedance.tea.crash.database.table.EventTable;
import com.bytedance.tea.crash.device2.Logger;

public class CrashDatabaseManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private volatile static CrashDatabaseManager instance;
    private SQLiteDatabase database;
    private EventTable table;

    public static CrashDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (CrashDatabaseManager.class) {
                if (instance == null) {
                    instance = new CrashDatabaseManager();
                }
            }
        }
        return instance;
    }

    private CrashDatabaseManager() {
    }

    /**
     * Returns false before open. After open it delegates to EventTable.exists, which also reports
     * false when the database could not be opened.
     */
    public final synchronized boolean hasRecord(String key) {
        boolean isEmpty;
        if (this.table == null) {
            isEmpty = false;
        } else {
            isEmpty = this.table.exists(this.database, key);
        }
        return isEmpty;
    }

    /**
     * If getWritableDatabase throws, the error is logged and database keeps its previous value,
     * which is null on a first call.
     */
    public final synchronized void open(Context context) {
        try {
            this.database = new CrashDatabaseHelper(context).getWritableDatabase();
        } catch (Throwable th) {
            Logger.logWarning(th);
        }
        // Assigned outside the try, so the table is set even when opening failed, and later calls
        // reach EventTable with whatever database is held.
        this.table = new EventTable();
    }

    /**
     * Duplicate keys are filtered inside EventTable.insertRow, not here.
     */
    public final synchronized void save(CrashRecord crashRecord) {
        if (this.table != null) {
            this.table.insertRow(this.database, crashRecord);
        }
    }
}

/*
 * Gives the process one SQLiteOpenHelper for the engine's database file at schema version 1, built
 * lazily from the app context DownloadCenter holds. onCreate and onUpgrade do nothing, so no table
 * exists until a TableStatements for it is constructed.
 */
package com.ss.android.socialbase.downloader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;

/**
 * Opens the engine's database file; the tables are made by their TableStatements.
 */
public final class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "socialbase_downloader.db";
    private static volatile DownloadDatabaseHelper instance;

    private DownloadDatabaseHelper() {
        // The app context is read here, so DownloadCenter must already hold it
        // (DownloadProcessSync.init sets it) before the first getInstance call.
        super(DownloadCenter.getAppContext(), DATABASE_NAME, null, 1);
    }

    public static DownloadDatabaseHelper getInstance() {
        // Double-checked locking over the volatile field: the unsynchronized check makes later
        // calls cheap, and the second check inside the lock keeps two racing threads from building
        // two helpers.
        if (instance == null) {
            synchronized (DownloadDatabaseHelper.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

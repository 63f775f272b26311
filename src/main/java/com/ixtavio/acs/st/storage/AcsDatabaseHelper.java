/*
 * Opens one shared SQLite statistics database, whose tables come from StatDbManager's create
 * statements.
 */
package com.ixtavio.acs.st.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据库, 表结构取自 StatDbManager 使用的表名与列名.
 */
final class AcsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "acs_st.db";
    private static volatile AcsDatabaseHelper instance;

    private AcsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Double-checked locking on the volatile field builds the helper once per process. The
     * application context is stored, so no shorter-lived context is held. Each call returns the
     * writable database.
     */
    static SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AcsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new AcsDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : StatDbManager.createTableSql()) {
            db.execSQL(sql);
        }
    }

    /**
     * Never called while the version stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

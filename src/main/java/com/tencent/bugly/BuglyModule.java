package com.tencent.bugly;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A library module: its name and version, its start, and hooks on the report database's
 * create, upgrade and downgrade.
 */
public abstract class BuglyModule {
    public String name;
    public String version;

    public abstract void init(Context context);

    public void onDbCreate(SQLiteDatabase database) {
    }

    public void onDbUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void onDbDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}

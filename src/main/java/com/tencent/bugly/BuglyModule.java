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

    public abstract void a(Context context);

    public void a(SQLiteDatabase database) {
    }

    public void a(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void b(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}

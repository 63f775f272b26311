/*
 * Maps entity classes to SQLite tables by reflection. The open helper creates each configured
 * table from createSql the first time the database is opened. On any version change it drops and
 * recreates those tables, and their rows are lost. Reads go through query, which fills new entity
 * instances, or queryValues, which returns column values by name. Writes go only through
 * runInTransaction, which gives the caller a session whose delete, insert and update share one
 * writable database and one transaction. The static helpers table, columns and sqlType set table
 * and column names in one place, so table creation, writes and reads agree.
 */
package com.heytap.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.storage.db.query.QueryRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entity objects in SQLite: one table per entity class, named after the class, with a column
 * for each instance field of a plain type (String, int, long, boolean, double).
 */
public final class DatabaseClient {
    private final SQLiteOpenHelper helper;

    public DatabaseClient(Context context, final DatabaseConfig config) {
        // SQLiteOpenHelper opens the file lazily, so onCreate and onUpgrade run on the first
        // getReadableDatabase or getWritableDatabase call, not in this constructor.
        this.helper = new SQLiteOpenHelper(context, config.getName(), null, config.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> entity : config.getEntities()) {
                    db.execSQL(createSql(entity));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> entity : config.getEntities()) {
                    // Every configured table is dropped before onCreate rebuilds them, so an
                    // upgrade from version 1 to 2, for example, empties all entity tables.
                    db.execSQL("DROP TABLE IF EXISTS " + table(entity));
                }
                onCreate(db);
            }
        };
    }

    public <T> List<T> query(QueryRequest request, Class<T> entity) {
        List<T> rows = new ArrayList<>();
        // Each row becomes a new instance made with the entity's no-argument constructor; a
        // missing constructor or a failed field write surfaces as IllegalStateException.
        try (Cursor cursor = helper.getReadableDatabase().query(request.isDistinct(), table(entity),
                request.getColumns(), request.getSelection(), request.getSelectionArgs(), request.getGroupBy(),
                request.getHaving(), request.getOrderBy(), request.getLimit())) {
            while (cursor.moveToNext()) {
                T row = entity.getDeclaredConstructor().newInstance();
                for (Field field : columns(entity)) {
                    // A field keeps its constructor value when its column is absent from the
                    // result (index -1), for example when request columns names only some columns,
                    // or when the value is NULL.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        // read returns a boxed value of the field's type, and Field.set unboxes it
                        // for primitive fields.
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /**
     * The matching rows as column values, for tables whose columns are read by name.
     */
    public List<ContentValues> queryValues(QueryRequest request, Class<?> entity) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(request.isDistinct(), table(entity),
                request.getColumns(), request.getSelection(), request.getSelectionArgs(), request.getGroupBy(),
                request.getHaving(), request.getOrderBy(), request.getLimit())) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies every column of the current row, keyed by column name, so callers need no
                // matching entity fields.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        }
        return rows;
    }

    /**
     * Runs the transaction; it commits only when it returns true without throwing.
     */
    public boolean runInTransaction(Transaction transaction) {
        // If execute throws, the finally block still ends the transaction without marking it
        // successful, so nothing is committed and the exception reaches the caller.
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            boolean ok = transaction.execute(new DatabaseSession() {
                @Override
                public int delete(String where, Class<?> entity) {
                    // An empty where becomes null, which matches every row. No where arguments are
                    // passed, so values must be written into the clause itself.
                    return db.delete(table(entity), where == null || where.isEmpty() ? null : where, null);
                }

                @Override
                public Long[] insert(List<?> rows, InsertType type) {
                    // REPLACE overwrites a row that clashes on a unique key; any other type,
                    // including IGNORE, leaves the existing row and skips the new one.
                    int conflict = type == InsertType.REPLACE ? SQLiteDatabase.CONFLICT_REPLACE
                            : SQLiteDatabase.CONFLICT_IGNORE;
                    Long[] ids = new Long[rows.size()];
                    for (int i = 0; i < ids.length; i++) {
                        Object row = rows.get(i);
                        // The table comes from each row's own class, so one list may mix entity
                        // types; ids[i] holds the result for rows.get(i).
                        ids[i] = db.insertWithOnConflict(table(row.getClass()), null, values(row), conflict);
                    }
                    return ids;
                }

                @Override
                public int update(ContentValues values, String where, Class<?> entity) {
                    // The same null-or-empty rule as delete applies here: with no where clause,
                    // every row of the table is updated.
                    return db.update(table(entity), values, where == null || where.isEmpty() ? null : where, null);
                }
            });
            if (ok) {
                db.setTransactionSuccessful();
            }
            return ok;
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        helper.close();
    }

    /**
     * Only the simple name is used, so classes with the same simple name in different packages map
     * to one table.
     */
    static String table(Class<?> entity) {
        return entity.getSimpleName();
    }

    /**
     * A field becomes a column only if it is not static, not transient, not named _id (kept for
     * the primary key) and of a type sqlType knows. A float or List field, for example, is
     * skipped. setAccessible lets private fields be read and written.
     */
    static List<Field> columns(Class<?> entity) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entity.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.getName().equals("_id")
                    && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        // null marks a type with no SQL mapping, and columns then drops that field; booleans are
        // stored as INTEGER 0 or 1.
        return type == double.class || type == Double.class ? "REAL" : null;
    }

    /**
     * Example: class User { String name; int age; } gives CREATE TABLE IF NOT EXISTS User (_id
     * INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER).
     */
    private static String createSql(Class<?> entity) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entity))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(entity)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    private static ContentValues values(Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(row.getClass())) {
                Object value = field.get(row);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    // A Double keeps its fraction; every other Number, for example Integer 7, is
                    // widened to long 7 for its INTEGER column.
                    values.put(field.getName(), value instanceof Double ? (Double) value : ((Number) value).longValue());
                } else {
                    // Only String fields reach this branch, since columns admits no other type
                    // that is neither numeric nor boolean.
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any non-zero stored integer reads back as true.
            return cursor.getInt(index) != 0;
        }
        // Given the types columns admits, only double and Double fields remain here.
        return cursor.getDouble(index);
    }
}

/*
 * Stores crash records and keyed byte blobs in a SQLite database reached through a static
 * ReportDatabaseHelper, and also offers plain replace, delete and query calls on any table.
 * Callers get the single store from getInstance(Context, List), which must run before the
 * no-argument getInstance returns anything but null. Each database access happens inside a lock on
 * the store instance, gets the writable database from the helper, and turns a caught failure into
 * a null, false or zero result after logging. Table names, column names and SQL fragments are
 * built at run time by decode from the encodedStrings table. The loaders turn cursor rows into
 * CrashRecord objects and delete rows they cannot convert, while AsyncOperation lets one operation
 * run on a background thread.
 */
package com.tencent.bugly.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.BuglyModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CrashRecordStore {
    /**
     * Each decode call reads a contiguous slice of this table, so every range passed to decode
     * must stay inside its length, and inserting or removing entries would shift every string that
     * follows.
     */
    private static short[] encodedStrings = {8783, 8825, 8820, 2944, 2975, 3002, 2991, 3002, 3001, 3002, 2984, 3006, 2950, 3067,
            2994, 2997, 2984, 3006, 2985, 2991, 3067, 3070, 2984, 3067, 2984, 2990, 3000, 3000, 3006, 2984, 2984, 3061,
            3612, 3587, 3622, 3635, 3622, 3621, 3622, 3636, 3618, 3610, 3687, 3637, 3618, 3639, 3627, 3622, 3620, 3618,
            3687, 3682, 3636, 3687, 3618, 3637, 3637, 3624, 3637, 3689, 141, 187, 182, 7768, 7795, 7799, 2791, 2760,
            2779, 4266, 4225, 4253, 6622, 6645, 6636, 4904, 4883, 4867, 5902, 5944, 5941, 6001, 5996, 6001, 7642, 7660,
            7649, 7589, 7608, 7589, 548, 613, 618, 608, 548, 603, 624, 628, 7952, 7949, 7952, 7954, 2842, 1052, 1079,
            1048, 1038, 6971, 6948, 6913, 6932, 6913, 6914, 6913, 6931, 6917, 6973, 6976, 6916, 6917, 6924, 6917, 6932,
            6917, 6916, 6976, 6981, 6931, 6976, 6916, 6913, 6932, 6913, 6976, 6981, 6916, 5606, 5581, 5602, 5620, 2421,
            2371, 2382, 8097, 8074, 8083, 6403, 6440, 6444, 9682, 9705, 9721, 4235, 4256, 4239, 4249, 4905, 4895, 4882,
            362, 373, 336, 325, 336, 339, 336, 322, 340, 364, 273, 344, 351, 322, 340, 323, 325, 273, 276, 322, 273,
            322, 324, 338, 338, 340, 322, 322, 287, 6439, 6412, 6435, 6453, 2269, 2283, 2278, 9780, 9759, 9755, 4371,
            4412, 4399, 5142, 5181, 5153, 7811, 7848, 7857, 9348, 9407, 9391, 9061, 9043, 9054, 8986, 8967, 8986, 7708,
            7735, 7704, 7694, 9770, 9729, 9733, 4341, 4282, 4263, 4341, 4234, 4257, 4261, 8335, 8338, 8335, 8488, 8503,
            8466, 8455, 8466, 8465, 8466, 8448, 8470, 8494, 8531, 8454, 8477, 8472, 8477, 8476, 8452, 8477, 8531, 8474,
            8471, 8541, 7072, 7137, 7150, 7140, 7072, 7135, 7145, 7140, 7489, 7516, 7489, 624, 603, 628, 610, 8601,
            8582, 8611, 8630, 8611, 8608, 8611, 8625, 8615, 8607, 8674, 8614, 8615, 8622, 8615, 8630, 8615, 8614, 8674,
            8679, 8625, 8674, 8619, 8622, 8622, 8615, 8613, 8611, 8622, 8674, 8614, 8611, 8630, 8611, 8674, 8679, 8614,
            8684, 8086, 8125, 8082, 8068, 4232, 4286, 4275, 6300, 6327, 6323, 2884, 2927, 2934, 9903, 9876, 9860, 3007,
            2964, 2960, 3008, 3037, 3008, 3826, 3801, 3818, 3828, 8029, 8043, 8038, 1587, 1660, 1633, 1587, 1612, 1658,
            1655, 3422, 3395, 3422, 7199, 7168, 7205, 7216, 7205, 7206, 7205, 7223, 7201, 7193, 7268, 7217, 7210, 7215,
            7210, 7211, 7219, 7210, 7268, 7213, 7200, 7274, 382, 341, 358, 376, 4506, 4485, 4512, 4533, 4512, 4515,
            4512, 4530, 4516, 4508, 4577, 4517, 4516, 4525, 4516, 4533, 4516, 4517, 4577, 4580, 4530, 4577, 4520, 4525,
            4525, 4516, 4518, 4512, 4525, 4577, 4517, 4512, 4533, 4512, 4577, 4580, 4517, 9405, 9366, 9381, 9403, 4149,
            4218, 4199, 4149, 4170, 4220, 4209, 2821, 2840, 2821, 1883, 1904, 1859, 1885, 7601, 7598, 7563, 7582, 7563,
            7560, 7563, 7577, 7567, 7607, 7626, 7566, 7567, 7558, 7567, 7582, 7567, 7566, 7626, 7631, 7577, 7626, 7566,
            7563, 7582, 7563, 7626, 7631, 7566, 2355, 2328, 2347, 2357, 5224, 5187, 5232, 5230, 1042, 1060, 1065, 7282,
            7277, 7240, 7261, 7240, 7243, 7240, 7258, 7244, 7284, 7177, 7232, 7239, 7258, 7244, 7259, 7261, 7177, 7180,
            7258, 7177, 7258, 7260, 7242, 7242, 7244, 7258, 7258, 7175, 1952, 1931, 1976, 1958, 9167, 9188, 9184, 9136,
            9133, 9136, 5625, 5586, 5601, 5631, 9302, 9289, 9324, 9337, 9324, 9327, 9324, 9342, 9320, 9296, 9261, 9321,
            9320, 9313, 9320, 9337, 9320, 9321, 9261, 9256, 9342, 9261, 9321, 9324, 9337, 9324, 9261, 9256, 9321, 5964,
            5991, 5972, 5962};
    /**
     * Assigned once by getInstance(Context, List) and read by both getInstance overloads; it stays
     * null until that overload has run.
     */
    private static CrashRecordStore instance;
    private static boolean initialized;
    /**
     * Static and assigned by the constructor, so every instance method reaches the database
     * through whichever helper the single created store installed.
     */
    private static ReportDatabaseHelper dbHelper;

    /**
     * Runs one store operation on a background thread; the operation code selects the action.
     */
    final class AsyncOperation extends Thread {
        /**
         * Captured from the enclosing instance so that run() calls back into the store that
         * created the task.
         */
        private CrashRecordStore owner;
        /**
         * Selects the action in run(): 1 replace, 2 delete, 3 query, 4 saveBlob, 5 getBlobMap, 6
         * deleteRecord.
         */
        private int operation;
        private String table;
        private ContentValues values;
        private RecordCallback callback;
        private boolean distinct;
        private String selection;
        private String[] selectionArgs;
        private String groupBy;
        private String having;
        private String orderBy;
        private String limit;
        private String[] columns;
        private String whereClause;
        private String[] whereArgs;
        /**
         * Read by codes 4 to 6; for code 4 it is passed to saveBlob, which stores it as the record
         * id.
         */
        private int type;
        private String key;
        private byte[] blob;

        public AsyncOperation(int operationType, RecordCallback callback) {
            this.owner = CrashRecordStore.this;
            this.operation = operationType;
            this.callback = callback;
        }

        /**
         * Fills the fields that code 3 reads; they follow the argument order of
         * SQLiteDatabase.query with the distinct flag first.
         */
        public final void setQueryArgs(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
            this.distinct = distinct;
            this.table = table;
            this.columns = columns;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.groupBy = groupBy;
            this.having = having;
            this.orderBy = orderBy;
            this.limit = limit;
        }

        /**
         * Fills the fields that codes 4, 5 and 6 read; code 5 uses only type, and code 6 uses type
         * and key.
         */
        public final void setWriteArgs(int type, String key, byte[] blob) {
            this.type = type;
            this.key = key;
            this.blob = blob;
        }

        @Override
        public final void run() {
            // Dispatches on the code given to the constructor; any code outside 1 to 6 returns
            // without doing anything.
            switch (this.operation) {
                case 1:
                    this.owner.replaceInternal(this.table, this.values, this.callback);
                    return;
                case 2:
                    this.owner.deleteInternal(this.table, this.whereClause, this.whereArgs, this.callback);
                    return;
                case 3:
                    // The cursor is closed at once and handed to no one, which releases what the
                    // query held.
                    Cursor result = this.owner.queryInternal(this.distinct, this.table, this.columns, this.selection, this.selectionArgs, this.groupBy, this.having, this.orderBy, this.limit, this.callback);
                    if (result != null) {
                        result.close();
                        return;
                    }
                    return;
                case 4:
                    this.owner.saveBlob(this.type, this.key, this.blob, this.callback);
                    return;
                case 5:
                    this.owner.getBlobMap(this.type, this.callback);
                    return;
                case 6:
                    this.owner.deleteRecord(this.type, this.key, this.callback);
                    return;
                default:
                    return;
            }
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at run time, so the original throwable, checked
        // or not, propagates unchanged; the RuntimeException return type only lets callers write
        // throw rethrow(t).
        throw (T) thrown;
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int key) {
        // The result has end minus start chars; for example decode(0, 3, key) XORs entries 0, 1
        // and 2 with key, one char each. start must not exceed end, and end must not exceed the
        // table length.
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Builds a key-to-bytes map from loadAndPurgeRecords; it returns null if loading returned null
     * or threw, and an empty map when no rows matched.
     */
    private Map<String, byte[]> getBlobMap(int type, RecordCallback callback) {
        Map<String, byte[]> map = null;
        try {
            List<CrashRecord> records = loadAndPurgeRecords(type);
            if (records != null) {
                map = new HashMap<>();
                // Records with null data are skipped, and for a repeated key the later row wins
                // because HashMap.put replaces the earlier value.
                for (CrashRecord crashRecord : records) {
                    byte[] data = crashRecord.data;
                    if (data != null) {
                        map.put(crashRecord.key, data);
                    }
                }
            }
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Loads every convertible record of one type, or of all types when type is negative, and
     * deletes the rows readRecord could not convert. It returns null when the database is
     * unavailable, the cursor is null or any step throws; a non-null cursor is closed in finally.
     */
    public final List<CrashRecord> queryRecordsByType(int type) {
        synchronized (this) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                // A negative type gives a null selection, which makes SQLiteDatabase.query return
                // every row of the table; otherwise the decoded prefix is followed by the number,
                // so type 2 appends the digit 2.
                String selection = type >= 0 ? new StringBuilder(decode(324, 330, 3040)).append(type).toString() : null;
                cursor = writableDatabase.query(decode(330, 334, 3718), null, selection, null, null, null, null);
                if (cursor == null) {
                    return null;
                }
                StringBuilder stringBuilder = new StringBuilder();
                List<CrashRecord> arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    CrashRecord readRecord = readRecord(cursor);
                    if (readRecord != null) {
                        arrayList.add(readRecord);
                    } else {
                        // A row that failed to convert adds its id, after two decoded fragments,
                        // to a clause used for one delete after the loop; if even the id cannot be
                        // read, the row is only logged and stays in the table.
                        try {
                            long id = cursor.getLong(cursor.getColumnIndex(decode(334, 337, 7938)));
                            stringBuilder.append(decode(337, 344, 1555));
                            stringBuilder.append(decode(344, 347, 3454));
                            stringBuilder.append(id);
                        } catch (Throwable th) {
                            Logger.warn(decode(347, 369, 7236));
                        }
                    }
                }
                String where = stringBuilder.toString();
                // The text is non-empty only when at least one row failed; its first four
                // characters, which the loop wrote ahead of the first id, are cut off before it is
                // used as the delete clause.
                if (where.length() > 0) {
                    where = where.substring(4);
                    int delete = writableDatabase.delete(decode(369, 373, 266), where, null);
                    Logger.warn(decode(373, 410, 4545), decode(410, 414, 9417), Integer.valueOf(delete));
                }
                return arrayList;
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies four decoded columns into the id, timestamp, key and data fields of a new
     * CrashRecord; any exception while reading is logged and yields null, which
     * loadAndPurgeRecords treats as a row to purge.
     */
    private static CrashRecord readKeyRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            CrashRecord crashRecord = new CrashRecord();
            crashRecord.id = cursor.getLong(cursor.getColumnIndex(decode(140, 143, 2346)));
            crashRecord.timestamp = cursor.getLong(cursor.getColumnIndex(decode(143, 146, 8190)));
            crashRecord.key = cursor.getString(cursor.getColumnIndex(decode(146, 149, 6492)));
            crashRecord.data = cursor.getBlob(cursor.getColumnIndex(decode(149, 152, 9613)));
            return crashRecord;
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Follows the same pattern as queryRecordsByType for blob rows, except that the selection
     * always includes the type, even a negative one. Rows that readKeyRecord rejects are gathered
     * into one delete. The outer catch passes anything thrown outside the inner handler to rethrow
     * unchanged.
     */
    private List<CrashRecord> loadAndPurgeRecords(int type) {
        try {
            synchronized (this) {
                Cursor query = null;
                try {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    if (writableDatabase == null) {
                        return null;
                    }
                    String selection = new StringBuilder(decode(210, 216, 9018)).append(type).toString();
                    query = writableDatabase.query(decode(216, 220, 7784), null, selection, null, null, null, null);
                    if (query == null) {
                        return null;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    List<CrashRecord> arrayList = new ArrayList<>();
                    while (query.moveToNext()) {
                        CrashRecord readKeyRecord = readKeyRecord(query);
                        if (readKeyRecord != null) {
                            arrayList.add(readKeyRecord);
                        } else {
                            // Rejected rows are identified by a string column read from the cursor
                            // rather than a numeric id; if that read throws, the row is only
                            // logged.
                            try {
                                String string = query.getString(query.getColumnIndex(decode(220, 223, 9845)));
                                stringBuilder.append(decode(223, 230, 4309));
                                stringBuilder.append(decode(230, 233, 8367));
                                stringBuilder.append(string);
                            } catch (Throwable th) {
                                Logger.warn(decode(233, 255, 8563));
                            }
                        }
                    }
                    // When rows were rejected, two more decoded fragments and the type number are
                    // appended, and the first four characters are then cut off to form the delete
                    // clause.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(decode(255, 263, 7040)).append(decode(263, 266, 7521)).append(type);
                        String where = stringBuilder.toString().substring(4);
                        int delete = writableDatabase.delete(decode(266, 270, 516), where, null);
                        Logger.warn(decode(270, 308, 8642), decode(308, 312, 8162), Integer.valueOf(delete));
                    }
                    return arrayList;
                } catch (Throwable th) {
                    if (!Logger.warnWithStack(th)) {
                        th.printStackTrace();
                    }
                    return null;
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Removes the rows whose ids appear in the given records with a single delete call. A null or
     * empty list, or no writable database, returns without touching the table, and a failing
     * delete is logged, not thrown.
     */
    public final void deleteRecords(List<CrashRecord> records) {
        synchronized (this) {
            if (records == null || records.size() == 0) {
                return;
            }
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Each record adds two decoded fragments followed by its id, so ids 5 and 9 give two
            // such groups; the first four characters are removed below.
            for (CrashRecord crashRecord : records) {
                stringBuilder.append(decode(414, 421, 4117));
                stringBuilder.append(decode(421, 424, 2853));
                stringBuilder.append(crashRecord.id);
            }
            String where = stringBuilder.toString();
            if (where.length() > 0) {
                where = where.substring(4);
            }
            // Clears the builder once its text has been copied into where.
            stringBuilder.setLength(0);
            try {
                int delete = writableDatabase.delete(decode(424, 428, 1839), where, null);
                Logger.debug(decode(428, 457, 7658), decode(457, 461, 2375), Integer.valueOf(delete));
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * A negative type passes a null where clause, and SQLiteDatabase.delete with a null clause
     * removes every row of the table; otherwise the decoded prefix is followed by the type number.
     */
    public final void deleteRecordsByType(int type) {
        synchronized (this) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return;
            }
            String where;
            try {
                if (type >= 0) {
                    where = new StringBuilder(decode(501, 507, 9104)).append(type).toString();
                } else {
                    where = null;
                }
                int delete = writableDatabase.delete(decode(507, 511, 5517), where, null);
                Logger.debug(decode(511, 540, 9229), decode(540, 544, 5944), Integer.valueOf(delete));
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the arguments in a CrashRecord stamped with the current time in milliseconds and
     * writes it through replaceBlobRecord. The first argument becomes the record id, so zero or
     * less leaves the id column out of the row. Returns false if anything throws.
     */
    private boolean saveBlob(int id, String key, byte[] data, RecordCallback callback) {
        boolean replaceBlobRecord = false;
        try {
            CrashRecord crashRecord = new CrashRecord();
            crashRecord.id = (long) id;
            crashRecord.key = key;
            crashRecord.timestamp = System.currentTimeMillis();
            crashRecord.data = data;
            replaceBlobRecord = replaceBlobRecord(crashRecord);
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
        }
        if (callback != null) {
            Boolean.valueOf(replaceBlobRecord);
        }
        return replaceBlobRecord;
    }

    /**
     * Returns the open cursor, which the caller must close, or null when the database is
     * unavailable or the query throws. The lock covers only starting the query, not the later
     * reading of rows.
     */
    private Cursor queryInternal(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, RecordCallback callback) {
        Cursor query = null;
        synchronized (this) {
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                if (writableDatabase != null) {
                    query = writableDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                }
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
        }
        return query;
    }

    /**
     * Runs a plain query with no distinct, grouping, having, ordering or limit, on the calling
     * thread.
     */
    public final Cursor queryRows(String table, String[] columns, String selection, String[] selectionArgs, RecordCallback callback, boolean sync) {
        return queryInternal(false, table, columns, selection, selectionArgs, null, null, null, null, callback);
    }

    /**
     * SQLiteDatabase.replace removes any row that conflicts on a unique key, inserts the new one,
     * and returns the new row id or -1. The result here is 0 when the database or values are null
     * or an exception was caught, -1 when replace itself failed, and otherwise the row id.
     */
    private long replaceInternal(String table, ContentValues values, RecordCallback callback) {
        long result;
        synchronized (this) {
            result = 0L;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                if (writableDatabase != null && values != null) {
                    // The second argument is the nullColumnHack column, which replace uses only
                    // when values is empty.
                    long replace = writableDatabase.replace(table, decode(0, 3, 8720), values);
                    if (replace >= 0) {
                        Logger.debug(decode(3, 32, 3035), table);
                    } else {
                        Logger.warn(decode(32, 60, 3655), table);
                    }
                    result = replace;
                }
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
            if (callback != null) {
                Long.valueOf(result);
            }
        }
        return result;
    }

    /**
     * Runs replaceInternal on the calling thread and returns its result.
     */
    public final long insertRows(String table, ContentValues values, RecordCallback callback, boolean sync) {
        return replaceInternal(table, values, null);
    }

    /**
     * Returns the number of rows removed, or 0 when the database is unavailable or the delete
     * throws.
     */
    private int deleteInternal(String table, String whereClause, String[] whereArgs, RecordCallback callback) {
        int deleted;
        synchronized (this) {
            deleted = 0;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                if (writableDatabase != null) {
                    deleted = writableDatabase.delete(table, whereClause, whereArgs);
                }
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
            if (callback != null) {
                Integer.valueOf(deleted);
            }
        }
        return deleted;
    }

    /**
     * Runs deleteInternal on the calling thread and returns its count.
     */
    public final int deleteRows(String table, String whereClause, String[] whereArgs, RecordCallback callback, boolean sync) {
        return deleteInternal(table, whereClause, whereArgs, callback);
    }

    /**
     * Deletes the rows of one type, narrowed further when key is not empty, and returns true only
     * if at least one row was removed.
     */
    private boolean deleteRecord(int type, String key, RecordCallback callback) {
        boolean deleted;
        synchronized (this) {
            deleted = false;
            try {
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                if (writableDatabase != null) {
                    String where;
                    // With an empty key, only the decoded prefix and the type form the clause;
                    // otherwise further decoded fragments, the key and one closing fragment are
                    // appended.
                    if (BuglyUtils.isEmpty(key)) {
                        where = new StringBuilder(decode(78, 84, 5969)).append(type).toString();
                    } else {
                        where = new StringBuilder(decode(84, 90, 7557)).append(type).append(decode(90, 98, 516)).append(decode(98, 102, 7984)).append(key).append(decode(102, 103, 2872)).toString();
                    }
                    int delete = writableDatabase.delete(decode(103, 107, 1128), where, null);
                    Logger.debug(decode(107, 136, 7008), decode(136, 140, 5522), Integer.valueOf(delete));
                    if (delete > 0) {
                        deleted = true;
                    }
                }
            } catch (Throwable th) {
                if (!Logger.warnWithStack(th)) {
                    th.printStackTrace();
                }
            }
            if (callback != null) {
                Boolean.valueOf(deleted);
            }
        }
        return deleted;
    }

    /**
     * Copies six decoded columns into the id, type, label, detail, timestamp and data fields; a
     * failed read is logged and returns null, which queryRecordsByType treats as a row to delete.
     */
    private static CrashRecord readRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            CrashRecord crashRecord = new CrashRecord();
            crashRecord.id = cursor.getLong(cursor.getColumnIndex(decode(60, 63, 210)));
            crashRecord.type = cursor.getInt(cursor.getColumnIndex(decode(63, 66, 7687)));
            crashRecord.label = cursor.getString(cursor.getColumnIndex(decode(66, 69, 2744)));
            crashRecord.detail = cursor.getString(cursor.getColumnIndex(decode(69, 72, 4341)));
            crashRecord.timestamp = cursor.getLong(cursor.getColumnIndex(decode(72, 75, 6529)));
            crashRecord.data = cursor.getBlob(cursor.getColumnIndex(decode(75, 78, 4983)));
            return crashRecord;
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Mirrors the field set of readRecord, but id is written only when positive and data only when
     * non-null, so otherwise those columns are left out of the values. Returns null for a null
     * record or if building the values throws.
     */
    private static ContentValues toContentValues(CrashRecord crashRecord) {
        if (crashRecord == null) {
            return null;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (crashRecord.id > 0) {
                contentValues.put(decode(192, 195, 2178), Long.valueOf(crashRecord.id));
            }
            contentValues.put(decode(195, 198, 9835), Integer.valueOf(crashRecord.type));
            contentValues.put(decode(198, 201, 4428), crashRecord.label);
            contentValues.put(decode(201, 204, 5193), crashRecord.detail);
            contentValues.put(decode(204, 207, 7900), Long.valueOf(crashRecord.timestamp));
            if (crashRecord.data != null) {
                contentValues.put(decode(207, 210, 9435), crashRecord.data);
            }
            return contentValues;
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns null for a null record or an empty key, which makes replaceBlobRecord report false;
     * id and data follow the same positive and non-null rules as toContentValues.
     */
    private static ContentValues toBlobValues(CrashRecord crashRecord) {
        if (crashRecord == null || BuglyUtils.isEmpty(crashRecord.key)) {
            return null;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (crashRecord.id > 0) {
                contentValues.put(decode(312, 315, 4311), Long.valueOf(crashRecord.id));
            }
            contentValues.put(decode(315, 318, 6339), crashRecord.key);
            contentValues.put(decode(318, 321, 2843), Long.valueOf(crashRecord.timestamp));
            if (crashRecord.data != null) {
                contentValues.put(decode(321, 324, 9968), crashRecord.data);
            }
            return contentValues;
        } catch (Throwable th) {
            if (!Logger.warnWithStack(th)) {
                th.printStackTrace();
            }
            return null;
        }
    }

    /**
     * On success the row id returned by replace is written back into the record, so a returned 42
     * sets crashRecord.id to 42. A null record, no database, null values, a negative replace
     * result or an exception all give false.
     */
    private boolean replaceBlobRecord(CrashRecord crashRecord) {
        synchronized (this) {
            if (crashRecord != null) {
                try {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    if (writableDatabase == null) {
                        return false;
                    }
                    ContentValues blobValues = toBlobValues(crashRecord);
                    if (blobValues == null) {
                        return false;
                    }
                    long replace = writableDatabase.replace(decode(152, 156, 4351), decode(156, 159, 4982), blobValues);
                    if (replace < 0) {
                        return false;
                    }
                    Logger.debug(decode(159, 188, 305), decode(188, 192, 6483));
                    crashRecord.id = replace;
                    return true;
                } catch (Throwable th) {
                    if (!Logger.warnWithStack(th)) {
                        th.printStackTrace();
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Follows the same flow as replaceBlobRecord, but uses toContentValues and its own decode
     * slice for the table name; the record's id is updated to the new row id on success.
     */
    public final boolean insertRecord(CrashRecord crashRecord) {
        synchronized (this) {
            if (crashRecord != null) {
                try {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    if (writableDatabase == null) {
                        return false;
                    }
                    ContentValues contentValues = toContentValues(crashRecord);
                    if (contentValues == null) {
                        return false;
                    }
                    long replace = writableDatabase.replace(decode(461, 465, 5148), decode(465, 468, 1101), contentValues);
                    if (replace < 0) {
                        return false;
                    }
                    Logger.debug(decode(468, 497, 7209), decode(497, 501, 2004));
                    crashRecord.id = replace;
                    return true;
                } catch (Throwable th) {
                    if (!Logger.warnWithStack(th)) {
                        th.printStackTrace();
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * When sync is false, the write is given to TaskExecutor's shared instance as code 4 and true
     * is returned at once, before the write has run; when sync is true, the result of saveBlob is
     * returned.
     */
    public final boolean saveBlobOrQueue(int id, String key, byte[] data, RecordCallback callback, boolean sync) {
        if (!sync) {
            AsyncOperation asyncOperation = new AsyncOperation(4, null);
            asyncOperation.setWriteArgs(id, key, data);
            TaskExecutor.getInstance().execute(asyncOperation);
            return true;
        }
        return saveBlob(id, key, data, null);
    }

    /**
     * Runs deleteRecord on the calling thread whatever the value of sync.
     */
    public final boolean deleteByKey(int type, String key, RecordCallback callback, boolean sync) {
        return deleteRecord(type, key, null);
    }

    /**
     * Runs getBlobMap on the calling thread whatever the value of sync, so reading can also delete
     * blob rows that fail to convert.
     */
    public final Map<String, byte[]> getBlobs(int type, RecordCallback callback, boolean sync) {
        return getBlobMap(type, null);
    }

    /**
     * Returns null until getInstance(Context, List) has created the store.
     */
    public static synchronized CrashRecordStore getInstance() {
        CrashRecordStore crashRecordStore;
        synchronized (CrashRecordStore.class) {
            crashRecordStore = instance;
        }
        return crashRecordStore;
    }

    /**
     * Replaces the static dbHelper each time it runs; getInstance(Context, List) runs it only
     * once.
     */
    private CrashRecordStore(Context context, List<BuglyModule> list) {
        dbHelper = new ReportDatabaseHelper(context, list);
    }

    /**
     * Creates the store on the first call only; later calls ignore their arguments and return the
     * existing instance.
     */
    public static synchronized CrashRecordStore getInstance(Context context, List<BuglyModule> list) {
        CrashRecordStore crashRecordStore;
        synchronized (CrashRecordStore.class) {
            if (instance == null) {
                instance = new CrashRecordStore(context, list);
            }
            crashRecordStore = instance;
        }
        return crashRecordStore;
    }
}

/*
 * A single SQLite helper per process stores one row for each package-clean outcome until those
 * rows are sent. insertStatistic adds a row of nine columns. takeStatistics reads every row into
 * PackageStatisticModel objects and then deletes them all, so each row is handed out once. The
 * database file name includes the process name, so each process keeps its own file. The schema
 * comes from one statement run in onCreate at version 1.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.util.ArrayList;
import java.util.List;

class StatisticDbHelper extends SQLiteOpenHelper {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * helper to other threads.
     */
    private static volatile StatisticDbHelper instance;

    /**
     * With version fixed at 1 in the constructor, this is never reached. Raising the version
     * without adding code here would leave the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The SQL runs only when the database file is first created, and it must define every
        // column that insertStatistic and takeStatistics name.
        String SQL = decryptString(319, 561, 21980);
        db.execSQL(SQL);
    }

    List<StatisticModel.PackageStatisticModel> takeStatistics() {
        List<StatisticModel.PackageStatisticModel> statistics = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The query selects all columns and all rows with no ordering. A null cursor yields an
            // empty list.
            cursor = getWritableDatabase().query(decryptString(25, 47, 8587), null, null, null, null, null, null);
            if (cursor == null) {
                return statistics;
            }
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on every row, so column order in the schema
                // does not matter.
                String access_key = cursor.getString(cursor.getColumnIndex(decryptString(47, 57, 5668)));
                String channel = cursor.getString(cursor.getColumnIndex(decryptString(57, 64, 4863)));
                int cleanType = cursor.getInt(cursor.getColumnIndex(decryptString(64, 74, 9756)));
                int statsType = cursor.getInt(cursor.getColumnIndex(decryptString(74, 80, 4939)));
                // The id is read as an int and widened to long.
                long id = cursor.getInt(cursor.getColumnIndex(decryptString(80, 86, 6759)));
                int errCode = cursor.getInt(cursor.getColumnIndex(decryptString(86, 94, 5314)));
                String errMsg = cursor.getString(cursor.getColumnIndex(decryptString(94, 101, 5497)));
                int cleanStrategy = cursor.getInt(cursor.getColumnIndex(decryptString(101, 115, 7190)));
                long cleanDuration = cursor.getLong(cursor.getColumnIndex(decryptString(115, 129, 5255)));
                StatisticModel.PackageStatisticModel statistic = new StatisticModel.PackageStatisticModel();
                statistic.accessKey = access_key;
                statistic.channel = channel;
                statistic.statsType = statsType;
                statistic.id = id;
                // An errCode of 0 becomes null, so successful rows carry no error code; 601
                // becomes "601".
                statistic.errCode = (errCode == 0) ? null : String.valueOf(errCode);
                statistic.errMsg = errMsg;
                statistic.cleanType = cleanType;
                statistic.cleanDuration = cleanDuration;
                statistic.cleanStrategy = cleanStrategy;
                statistics.add(statistic);
            }
            // All rows are deleted only after the read loop finishes. An exception in the query or
            // the loop skips the delete, leaves the rows in place, and returns whatever was read.
            getWritableDatabase().delete(decryptString(129, 151, 1985), null, null);
        } catch (Exception e) {
            GeckoLogger.warn(decryptString(151, 164, 9101), decryptString(164, 189, 9000), e);
        }
        // The cursor is closed on both the normal path and the exception path.
        IoUtils.closeQuietly(cursor);
        return statistics;
    }

    /**
     * Each parameter fills one column by name. A failure is logged rather than thrown, so callers
     * cannot tell that a row was lost.
     */
    void insertStatistic(String accessKey, String channel, int cleanType, int statsType,
                         long version, int errCode, String errMsg, long cleanDuration, int cleanStrategy) {
        ContentValues values = new ContentValues();
        values.put(decryptString(189, 199, 2952), accessKey);
        values.put(decryptString(199, 206, 7023), channel);
        values.put(decryptString(206, 216, 3786), cleanType);
        values.put(decryptString(216, 222, 4412), statsType);
        values.put(decryptString(222, 228, 9500), version);
        values.put(decryptString(228, 236, 5208), errCode);
        values.put(decryptString(236, 243, 8237), errMsg);
        values.put(decryptString(243, 257, 8559), cleanDuration);
        values.put(decryptString(257, 271, 1534), cleanStrategy);
        try {
            // SQLiteDatabase.insert itself returns -1 on an SQL error. The catch handles failures
            // such as getWritableDatabase throwing.
            getWritableDatabase().insert(decryptString(271, 293, 515), null, values);
        } catch (Exception e) {
            GeckoLogger.warn(decryptString(293, 306, 3930), decryptString(306, 319, 6109), e);
        }
    }

    /**
     * The first caller fixes the database name and context. Later calls from any context return
     * the same instance.
     */
    public static StatisticDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDbHelper.class) {
                if (instance == null) {
                    // The application context is kept so the helper does not hold a shorter-lived
                    // context. The file name is a fixed prefix, the process name and a fixed
                    // suffix.
                    instance = new StatisticDbHelper(context.getApplicationContext(),
                            decryptString(0, 22, 4129) + AppUtils.getProcessName(context) + decryptString(22, 25, 6034),
                            null, 1);
                }
            }
        }
        return instance;
    }

    private StatisticDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Each decryptString call reads the slice [start, end) of this table.
     */
    private static short[] stringTable = { 4166, 4164, 4162, 4170, 4174, 4185, 4222, 4162, 4173, 4164, 4160, 4175, 4222, 4178, 4181, 4160, 4181, 4168, 4178, 4181, 4168, 4162, 6076, 6134, 6128, 8684, 8686, 8680, 8672, 8676, 8691, 8660, 8680, 8679, 8686, 8682, 8677, 8660, 8696, 8703, 8682, 8703, 8674, 8696, 8703, 8674, 8680, 5701, 5703, 5703, 5697, 5719, 5719, 5755, 5711, 5697, 5725, 4764, 4759, 4766, 4753, 4753, 4762, 4755, 9855, 9840, 9849, 9853, 9842, 9795, 9832, 9829, 9836, 9849, 4920, 4927, 4906, 4927, 4926, 4920, 6679, 6668, 6656, 6712, 6670, 6659, 5287, 5296, 5296, 5277, 5281, 5293, 5286, 5287, 5404, 5387, 5387, 5414, 5396, 5386, 5406, 7285, 7290, 7283, 7287, 7288, 7241, 7269, 7266, 7268, 7287, 7266, 7283, 7281, 7279, 5348, 5355, 5346, 5350, 5353, 5336, 5347, 5362, 5365, 5350, 5363, 5358, 5352, 5353, 1958, 1956, 1954, 1962, 1966, 1977, 1950, 1954, 1965, 1956, 1952, 1967, 1950, 1970, 1973, 1952, 1973, 1960, 1970, 1973, 1960, 1954, 9198, 9185, 9192, 9196, 9187, 9120, 9198, 9189, 9196, 9187, 9187, 9192, 9185, 9039, 9037, 9052, 8968, 9033, 9028, 9028, 8968, 9051, 9052, 9033, 9052, 9025, 9051, 9052, 9025, 9035, 8968, 9038, 9033, 9025, 9028, 9037, 9036, 8969, 3049, 3051, 3051, 3053, 3067, 3067, 3031, 3043, 3053, 3057, 6924, 6919, 6926, 6913, 6913, 6922, 6915, 3753, 3750, 3759, 3755, 3748, 3733, 3774, 3763, 3770, 3759, 4431, 4424, 4445, 4424, 4425, 4431, 9580, 9591, 9595, 9539, 9589, 9592, 5181, 5162, 5162, 5127, 5179, 5175, 5180, 5181, 8264, 8287, 8287, 8306, 8256, 8286, 8266, 8460, 8451, 8458, 8462, 8449, 8496, 8459, 8474, 8477, 8462, 8475, 8454, 8448, 8449, 1437, 1426, 1435, 1439, 1424, 1441, 1421, 1418, 1420, 1439, 1418, 1435, 1433, 1415, 612, 614, 608, 616, 620, 635, 604, 608, 623, 614, 610, 621, 604, 624, 631, 610, 631, 618, 624, 631, 618, 608, 3897, 3894, 3903, 3899, 3892, 3959, 3897, 3890, 3899, 3892, 3892, 3903, 3894, 6068, 6067, 6062, 6072, 6063, 6057, 6141, 6075, 6076, 6068, 6065, 6072, 6073, 21951, 21934, 21945, 21949, 21928, 21945, 22012, 21928, 21949, 21950, 21936, 21945, 22012, 21941, 21946, 22012, 21938, 21939, 21928, 22012, 21945, 21924, 21941, 21935, 21928, 21935, 22012, 21947, 21945, 21951, 21943, 21939, 21924, 21891, 21951, 21936, 21945, 21949, 21938, 21891, 21935, 21928, 21949, 21928, 21941, 21935, 21928, 21941, 21951, 22012, 22004, 21941, 21944, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22012, 21932, 21934, 21941, 21937, 21949, 21934, 21925, 22012, 21943, 21945, 21925, 22012, 21949, 21929, 21928, 21939, 21941, 21938, 21951, 21934, 21945, 21937, 21945, 21938, 21928, 22000, 21949, 21951, 21951, 21945, 21935, 21935, 21891, 21943, 21945, 21925, 22012, 21928, 21945, 21924, 21928, 22000, 21951, 21940, 21949, 21938, 21938, 21945, 21936, 22012, 21928, 21945, 21924, 21928, 22000, 21951, 21936, 21945, 21949, 21938, 21891, 21928, 21925, 21932, 21945, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21935, 21928, 21949, 21928, 21929, 21935, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21932, 21943, 21947, 21891, 21941, 21944, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21945, 21934, 21934, 21891, 21951, 21939, 21944, 21945, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21951, 21936, 21945, 21949, 21938, 21891, 21935, 21928, 21934, 21949, 21928, 21945, 21947, 21925, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21951, 21936, 21945, 21949, 21938, 21891, 21944, 21929, 21934, 21949, 21928, 21941, 21939, 21938, 22012, 21941, 21938, 21928, 21945, 21947, 21945, 21934, 22000, 21945, 21934, 21934, 21891, 21937, 21935, 21947, 22012, 21928, 21945, 21924, 21928, 22005 };

    /**
     * Each table entry in [start, end) is XORed with key to give one char of the column, table or
     * SQL text.
     */
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (stringTable[start + i] ^ key);
        }
        return new String(chars);
    }
}

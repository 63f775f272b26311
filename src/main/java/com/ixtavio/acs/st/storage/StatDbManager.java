/*
 * Stores two kinds of statistics records in SQLite through static methods: cache entries and
 * events. Each public method opens the database through AcsDatabaseHelper.getDatabase and runs one
 * statement under one of two class-wide read/write locks, one for the entry table and one for the
 * event table. Rows are mapped to CacheEntry or Event by private converters. Table names, column
 * names and statement text are rebuilt at call time by decode from the shared number table, and
 * createTableSql assembles the schema from the same decode calls that the inserts use. Exceptions
 * are caught and become null, false, 0 or -1 instead of propagating.
 */
package com.ixtavio.acs.st.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtavio.acs.st.bean.CacheEntry;
import com.ixtavio.acs.st.bean.Event;
import com.ixtavio.acs.st.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 描述：statistic通用数据库管理类
 */
public final class StatDbManager {
    // XOR-encoded string data, read through decode()
    private static short[] encodedChars = {9328, 9315, 9328, 9339, 9313, 9322, 9340, 9329, 9237, 9308, 9307, 9237, 9245, 9722,
            9715, 9618, 9629, 9623, 9715, 9622, 9605, 9622, 9629, 9607, 9612, 9607, 9626, 9630, 9622, 9715, 9711, 9715,
            3194, 3153, 3183, 3181, 3197, 3153, 3197, 3194, 3153, 3178, 3180, 3153, 3181, 3183, 3181, 3174, 3179, 6383,
            6350, 6343, 6350, 6367, 6350, 6392, 6367, 6346, 6367, 6370, 6367, 6350, 6342, 6382, 6341, 6367, 6338, 6367,
            6354, 6377, 6354, 6382, 6365, 6350, 6341, 6367, 6399, 6338, 6342, 6350, 8297, 8298, 8319, 8296, 8291, 8308,
            8290, 8303, 1633, 1635, 1651, 1663, 1648, 1647, 1651, 1663, 1641, 1636, 1651, 3556, 3559, 3559, 3556, 3554,
            3573, 3560, 3575, 3556, 3582, 3573, 3552, 3558, 1788, 1775, 1788, 1783, 1773, 1766, 1776, 1789, 7116, 7118,
            7134, 7122, 7108, 7113, 5384, 5391, 5393, 8917, 8920, 8924, 8921, 8898, 8919, 8910, 8914, 8915, 8898, 8910,
            8905, 8911, 8916, 8915, 8922, 8320, 8333, 8326, 8347, 8349, 8328, 8337, 8333, 8332, 8349, 8337, 8342, 8336,
            8331, 8332, 8325, 8085, 8070, 8085, 8094, 8068, 8079, 8090, 8067, 8095, 8094, 8079, 8067, 8068, 8066, 8089,
            8094, 8087, 4988, 4991, 4970, 4989, 4982, 4961, 4983, 4986, 2227, 2208, 2227, 2232, 2210, 2217, 2210, 2239,
            2235, 2227, 771, 789, 796, 789, 787, 772, 848, 858, 848, 790, 770, 799, 797, 848, 772, 815, 785, 787, 771,
            815, 771, 772, 815, 788, 786, 815, 787, 785, 787, 792, 789, 848, 775, 792, 789, 770, 789, 848, 821, 806,
            821, 830, 804, 815, 825, 820, 848, 845, 848, 847, 848, 785, 798, 788, 848, 805, 802, 828, 848, 845, 848,
            847, 848, 785, 798, 788, 848, 817, 819, 803, 815, 825, 820, 848, 845, 848, 847, 848, 7892, 7888, 7872, 7895,
            7900, 7926, 7889, 7876, 7889, 7916, 7889, 7872, 7880, 7904, 7883, 7889, 7884, 7889, 7900, 3891, 3877, 3884,
            3877, 3875, 3892, 3936, 3875, 3887, 3893, 3886, 3892, 3944, 3946, 3945, 3936, 3878, 3890, 3887, 3885, 3936,
            3892, 3871, 3873, 3875, 3891, 3871, 3891, 3892, 3871, 3876, 3874, 3871, 3875, 3873, 3875, 3880, 3877, 3936,
            3895, 3880, 3877, 3890, 3877, 3936, 3845, 3862, 3845, 3854, 3860, 3871, 3849, 3844, 3936, 3965, 3936, 3943,
            5215, 1183, 1179, 1163, 1180, 1175, 1199, 1154, 1154, 1213, 1178, 1167, 1178, 1191, 1178, 1163, 1155, 1195,
            1152, 1178, 1159, 1178, 1175, 1197, 1153, 1179, 1152, 1178, 1572, 1586, 1595, 1586, 1588, 1571, 1655, 1587,
            1598, 1572, 1571, 1598, 1593, 1588, 1571, 1655, 1538, 1541, 1563, 1655, 1585, 1573, 1592, 1594, 1655, 1571,
            1544, 1590, 1588, 1572, 1544, 1572, 1571, 1544, 1587, 1589, 1544, 1588, 1590, 1588, 1599, 1586, 7835, 7836,
            7810, 4147, 4151, 4135, 4144, 4155, 4099, 4142, 4142, 4113, 4150, 4131, 4150, 4107, 4150, 4135, 4143, 4103,
            4140, 4150, 4139, 4150, 4155, 3274, 3292, 3285, 3292, 3290, 3277, 3225, 3219, 3225, 3295, 3275, 3286, 3284,
            3225, 3277, 3302, 3288, 3290, 3274, 3302, 3274, 3277, 3302, 3293, 3291, 3302, 3290, 3288, 3290, 3281, 3292,
            3225, 3278, 3281, 3292, 3275, 3292, 3225, 3324, 3311, 3324, 3319, 3309, 3302, 3312, 3325, 3225, 3204, 3225,
            3206, 3225, 3320, 3319, 3325, 3225, 3308, 3307, 3317, 3225, 3204, 3225, 3206, 3225, 10013, 10009, 9993,
            10014, 10005, 10029, 9984, 9984, 10047, 10008, 9997, 10008, 10021, 10008, 9993, 9985, 10025, 9986, 10008,
            9989, 10008, 10005, 4339, 4312, 4340, 4339, 4326, 4339, 4312, 4325, 4326, 4339, 4324, 4335, 4312, 4322,
            4329, 4339, 4334, 4339, 4350, 102, 97, 124, 106, 125, 123, 92, 123, 110, 123, 77, 110, 123, 108, 103, 74,
            97, 123, 102, 123, 118, 2516, 2559, 2497, 2499, 2515, 2559, 2515, 2516, 2559, 2500, 2498, 2559, 2499, 2497,
            2499, 2504, 2501, 4556, 4555, 4566, 4544, 4567, 4561, 4598, 4561, 4548, 4561, 4588, 4561, 4544, 4552, 4576,
            4555, 4561, 4556, 4561, 4572, 1668, 4502, 3414, 9355, 9354, 9347, 9354, 9371, 9354, 9423, 9353, 9373, 9344,
            9346, 9423, 9371, 9392, 9372, 9371, 9358, 9371, 9392, 9357, 9358, 9371, 9356, 9351, 9392, 9354, 9345, 9371,
            9350, 9371, 9366, 9423, 9368, 9351, 9354, 9373, 9354, 9423, 9389, 9390, 9403, 9388, 9383, 9392, 9382, 9387,
            9423, 9350, 9345, 9423, 9919, 9918, 9911, 9918, 9903, 9918, 9979, 9917, 9897, 9908, 9910, 9979, 9903, 9860,
            9896, 9903, 9914, 9903, 9860, 9913, 9914, 9903, 9912, 9907, 9860, 9918, 9909, 9903, 9906, 9903, 9890, 5762,
            5763, 5770, 5763, 5778, 5763, 5813, 5778, 5767, 5778, 5796, 5767, 5778, 5765, 5774, 5795, 5768, 5778, 5775,
            5778, 5791, 5781, 5796, 5791, 5796, 5767, 5778, 5765, 5774, 5807, 5762, 5781, 2712, 6862, 3927, 4877, 4876,
            4869, 4876, 4893, 4876, 4937, 4879, 4891, 4870, 4868, 4937, 4893, 4918, 4872, 4874, 4890, 4918, 4890, 4893,
            4918, 4877, 4875, 4918, 4874, 4872, 4874, 4865, 4876, 4937, 4894, 4865, 4876, 4891, 4876, 4937, 4896, 4909,
            4937, 4864, 4871, 4937, 1125, 1124, 1133, 1124, 1141, 1124, 1057, 1127, 1139, 1134, 1132, 1057, 1141, 1118,
            1120, 1122, 1138, 1118, 1138, 1141, 1118, 1125, 1123, 1118, 1122, 1120, 1122, 1129, 1124, 7076, 7077, 7084,
            7077, 7092, 7077, 7059, 7092, 7073, 7092, 7049, 7092, 7077, 7085, 7045, 7086, 7092, 7081, 7092, 7097, 7042,
            7097, 7049, 7076, 7091, 1383, 1393, 1400, 1393, 1399, 1376, 1332, 1342, 1332, 1394, 1382, 1403, 1401, 1332,
            1376, 1355, 1383, 1376, 1397, 1376, 1355, 1398, 1397, 1376, 1399, 1404, 1355, 1393, 1402, 1376, 1405, 1376,
            1389, 1332, 1379, 1404, 1393, 1382, 1393, 1332, 1366, 1365, 1344, 1367, 1372, 1355, 1373, 1360, 1332, 1321,
            1332, 1323, 1332, 7595, 7599, 7615, 7592, 7587, 7561, 7598, 7611, 7598, 7576, 7611, 7598, 7609, 7602, 7583,
            7604, 7598, 7603, 7598, 7587, 3900, 3889, 8904, 8923, 8904, 8899, 8921, 8914, 8900, 8905, 9884, 9886, 9870,
            9858, 9876, 9881, 594, 597, 587, 7389, 7376, 7380, 7377, 7370, 7391, 7366, 7386, 7387, 7370, 7366, 7361,
            7367, 7388, 7387, 7378, 5292, 5281, 5290, 5303, 5297, 5284, 5309, 5281, 5280, 5297, 5309, 5306, 5308, 5287,
            5280, 5289, 8335, 8348, 8335, 8324, 8350, 8341, 8320, 8345, 8325, 8324, 8341, 8345, 8350, 8344, 8323, 8324,
            8333, 1680, 1683, 1670, 1681, 1690, 1677, 1691, 1686, 5098, 5113, 5098, 5089, 5115, 5104, 5115, 5094, 5090,
            5098, 6836, 6833, 6821, 6816, 6837, 6820, 6881, 6837, 6814, 6834, 6837, 6816, 6837, 6814, 6819, 6816, 6837,
            6818, 6825, 6814, 6820, 6831, 6837, 6824, 6837, 6840, 6881, 6834, 6820, 6837, 6881, 6787, 6784, 6805, 6786,
            6793, 6814, 6792, 6789, 6881, 6908, 6881, 6910, 6893, 6784, 6786, 6802, 6814, 6801, 6798, 6802, 6814, 6792,
            6789, 6802, 6881, 6908, 6881, 6910, 6893, 6788, 6791, 6791, 6788, 6786, 6805, 6792, 6807, 6788, 6814, 6805,
            6784, 6790, 6881, 6908, 6881, 6910, 6881, 6838, 6825, 6820, 6835, 6820, 6881, 6792, 6789, 6881, 6908, 6881,
            6910, 6881, 8367, 8362, 8382, 8379, 8366, 8383, 8329, 8366, 8379, 8366, 8344, 8379, 8366, 8377, 8370, 8351,
            8372, 8366, 8371, 8366, 8355, 7340, 7337, 7357, 7352, 7341, 7356, 7417, 7341, 7302, 7352, 7354, 7338, 7302,
            7338, 7341, 7302, 7357, 7355, 7302, 7354, 7352, 7354, 7345, 7356, 7417, 7338, 7356, 7341, 7417, 7324, 7311,
            7324, 7319, 7309, 7302, 7312, 7325, 7417, 7396, 7417, 7398, 7413, 7320, 7322, 7306, 7302, 7312, 7325, 7417,
            7396, 7417, 7398, 7413, 7308, 7307, 7317, 7417, 7396, 7417, 7398, 7413, 7313, 7324, 7320, 7325, 7302, 7315,
            7306, 7318, 7319, 7302, 7306, 7309, 7307, 7312, 7319, 7326, 7417, 7396, 7417, 7398, 7413, 7323, 7318, 7325,
            7296, 7302, 7315, 7306, 7318, 7319, 7302, 7306, 7309, 7307, 7312, 7319, 7326, 7417, 7396, 7417, 7398, 7413,
            7324, 7311, 7324, 7319, 7309, 7302, 7315, 7306, 7318, 7319, 7302, 7306, 7309, 7307, 7312, 7319, 7326, 7417,
            7396, 7417, 7398, 7413, 7323, 7320, 7309, 7322, 7313, 7302, 7312, 7325, 7417, 7396, 7417, 7398, 7413, 7324,
            7311, 7324, 7319, 7309, 7302, 7309, 7312, 7316, 7324, 7417, 7396, 7417, 7398, 7417, 7342, 7345, 7356, 7339,
            7356, 7417, 7312, 7325, 7417, 7396, 7417, 7398, 7417, 5754, 5759, 5739, 5742, 5755, 5738, 5724, 5755, 5742,
            5755, 5702, 5755, 5738, 5730, 5706, 5729, 5755, 5734, 5755, 5750, 4958, 4947, 7989, 7990, 7971, 7988, 7999,
            7976, 7998, 7987, 4662, 4660, 4644, 4648, 4647, 4664, 4644, 4648, 4670, 4659, 4644, 4440, 4443, 4443, 4440,
            4446, 4425, 4436, 4427, 4440, 4418, 4425, 4444, 4442, 8854};
    /**
     * Used as the log tag for every Log.e call here; decode reads a range one slot long, so the
     * tag is a single character.
     */
    private static String TAG = decode(1313, 1314, 8948);
    /**
     * Guards statements on the cache-entry table. Inserts, updates and deletes take the write
     * lock, so they run one at a time, while most queries take the read lock and may overlap.
     * Being static, it is shared by every caller in the process.
     */
    private final static ReentrantReadWriteLock mEntryLocker = new ReentrantReadWriteLock();
    /**
     * Guards the event table and is independent of the entry lock, so an entry write and an event
     * write can run at the same time.
     */
    private final static ReentrantReadWriteLock mEventLocker = new ReentrantReadWriteLock();

    /**
     * Every member is static, so instances are never needed and construction is blocked.
     */
    private StatDbManager() {
    }

    /**
     * 查询单条实体
     */
    public static CacheEntry queryEntry(Context context, String eventKey, String processId, String pkgName) {
        // Stays null when any argument is null, when no row matches, or when opening or querying
        // throws.
        CacheEntry cacheEntry = null;
        if (context != null && eventKey != null && processId != null && pkgName != null) {
            String sql = decode(196, 274, 880);
            // Bound to the statement's placeholders in this order: event key, package name,
            // process id. The placeholders in the decoded statement must follow that same order.
            String[] args = new String[]{eventKey, pkgName, processId};
            Cursor cursor = null;
            try {
                // The database is opened before any lock is taken, so a failure to open goes
                // straight to the outer catch and is logged.
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    // The read lock covers only the rawQuery call; counting the rows and reading
                    // the cursor happen after the lock is released.
                    mEntryLocker.readLock().lock();
                    cursor = db.rawQuery(sql, args);
                } finally {
                    mEntryLocker.readLock().unlock();
                }
                // Only the first row is mapped; any further matching rows are ignored.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    cacheEntry = entryFromCursor(cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, decode(274, 293, 7845), e);
            } finally {
                // Runs on success and on failure alike, so the cursor is closed even when mapping
                // the row throws.
                closeCursor(cursor);
            }
        }
        return cacheEntry;
    }

    /**
     * 插入statEntity
     */
    public static boolean insertEntry(Context context, CacheEntry entry) {
        boolean ret = false;
        if (context != null && entry != null) {
            // The values are built before the database is opened. The row id is not among them, so
            // the autoincrement key in the table assigns it.
            ContentValues cv = entryToValues(entry);
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.writeLock().lock();
                    // The table name comes from the same decode call as the first statement in
                    // createTableSql. SQLiteDatabase.insert reports failure by returning -1
                    // instead of throwing, and ret checks for that value.
                    long rowId = db.insert(decode(570, 587, 2464), null, cv);
                    ret = (-1 != rowId);
                } finally {
                    mEntryLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(587, 607, 4517), e);
            }
        }

        return ret;
    }

    /**
     * 查询记录数
     */
    public static Integer queryEntryCount(Context context, String processId) {
        // There is no null check here, unlike the other methods. A null context or a bad statement
        // ends in the catch, and the method then returns 0.
        int count = 0;
        Cursor cursor = null;
        // processId is concatenated into the statement text instead of being bound. A null
        // processId therefore becomes the four letters of the word null inside the SQL.
        String sql = decode(293, 350, 3904) + processId + decode(350, 351, 5240);
        // Takes the write lock, not the read lock. Locking before the try means the unlock in
        // finally always matches a lock that succeeded.
        mEntryLocker.writeLock().lock();
        try {
            SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
            cursor = db.rawQuery(sql, null);
            // Reads the first column of the first row as an int. On an empty result moveToFirst
            // returns false, getInt then throws, and the count stays 0.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            Log.e(TAG, decode(351, 378, 1262), e);
        } finally {
            mEntryLocker.writeLock().unlock();
            // The cursor is closed after the lock is released; closeCursor accepts the null left
            // behind when rawQuery was never reached.
            closeCursor(cursor);
        }
        return count;
    }


    /**
     * 删除事件
     */
    public static int deleteEntry(Context context, String eventId, long startTime) {
        // -1 covers both rejected input and a failed delete. Otherwise this holds the number of
        // rows that SQLiteDatabase.delete removed, which can be 0.
        int entriesDeleted = -1;
        // startTime must be positive and eventId must be non-empty. A zero or negative time
        // returns -1 without opening the database.
        if (context != null && startTime > 0 && !StrUtils.isEmpty(eventId)) {
            Cursor cursor = null;
            // The where clause concatenates eventId and startTime between two decoded pieces, with
            // nothing bound. For example, a startTime of 42 appears in the SQL as the characters
            // 42.
            String where = decode(0, 13, 9269) + eventId + decode(13, 32, 9683) + startTime;
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.writeLock().lock();
                    entriesDeleted = db.delete(decode(32, 49, 3086), where, null);
                } catch (Exception e) {
                    // a failed delete leaves the result at -1
                } finally {
                    mEntryLocker.writeLock().unlock();
                    closeCursor(cursor);
                }
            } catch (Exception e) {
                // Reached only when getDatabase fails, because the delete itself has its own catch
                // inside.
                Log.e(TAG, decode(49, 80, 6315), e);
            }
        }
        return entriesDeleted;
    }

    /**
     * 删除多条实体
     */
    public static boolean deleteEntriesByIds(Context context, Integer[] keys) {
        // Stays false when context is null, when opening the database fails, or when execSQL
        // throws.
        boolean ret = false;
        if (context != null) {
            StringBuilder sb = new StringBuilder();
            // The list is assembled as one decoded opening piece, then each key's decimal text
            // with a one-character decoded separator between neighbours, and finally a closing
            // piece. With keys {3, 7} the middle reads 3, separator, 7, with no separator after
            // the last key. A null element is appended as the text null.
            if (keys != null) {
                sb.append(decode(723, 724, 2736));
                for (int i = 0; i < keys.length; i++) {
                    sb.append(keys[i]);
                    if (i != keys.length - 1) {
                        sb.append(decode(724, 725, 6882));
                    }
                }
                sb.append(decode(725, 726, 3966));
            }
            // A non-empty array selects the statement that takes the assembled list as a suffix. A
            // null or zero-length array selects a different fixed statement that has no list.
            String sql = keys != null && keys.length != 0
                    ? decode(726, 768, 4969) + sb.toString() : decode(768, 797, 1025);
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.writeLock().lock();
                    db.execSQL(sql);
                    ret = true;
                } catch (Exception e) {
                    // Returning from inside the try still runs the finally, so the write lock is
                    // released before false comes back. This path is not logged.
                    return false;
                } finally {
                    mEntryLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(797, 822, 7104), e);
            }
        }
        return ret;
    }

    /**
     * 查询所有事件key
     */
    public static List<String> queryAllKeys(Context context) {
        // Returns null, not an empty list, when context is null, when the query yields no rows, or
        // when it fails before the first row.
        List<String> keys = null;
        if (context != null) {
            Cursor cursor = null;
            String sql = decode(378, 420, 1623);
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.readLock().lock();
                    cursor = db.rawQuery(sql, null);
                } finally {
                    mEntryLocker.readLock().unlock();
                }
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    keys = new ArrayList<String>();
                    do {
                        // The column name is decoded again for every row, and getColumnIndex then
                        // looks it up in the result.
                        String tmp = decode(420, 423, 7886);
                        tmp = cursor.getString(cursor.getColumnIndex(tmp));
                        // Values are added in cursor order, nulls and duplicates included. If a
                        // later row throws, the keys read so far are still returned.
                        keys.add(tmp);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, decode(423, 445, 4162), e);
            } finally {
                closeCursor(cursor);
            }
        }
        return keys;
    }

    /**
     * 查询多条实体
     */
    public static List<CacheEntry> queryEntries(Context context, String key, String pkgName) {
        // Null when any argument is null, when no row matches, or when the query fails before the
        // list exists. A failure after the list is created returns the entries mapped so far.
        List<CacheEntry> entrys = null;
        if (context != null && key != null && pkgName != null) {
            Cursor cursor = null;
            String sql = decode(445, 508, 3257);
            // Bound in the order key, then package name, to match the placeholders in the decoded
            // statement.
            String[] args = new String[]{key, pkgName};
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.readLock().lock();
                    cursor = db.rawQuery(sql, args);
                } finally {
                    mEntryLocker.readLock().unlock();
                }
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    entrys = new ArrayList<CacheEntry>();
                    do {
                        CacheEntry entry = entryFromCursor(cursor);
                        entrys.add(entry);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, decode(508, 530, 10092), e);
            } finally {
                closeCursor(cursor);
            }
        }
        return entrys;
    }

    /**
     * 更新实体记录
     */
    public static boolean updateEntry(Context context, CacheEntry entry) {
        boolean ret = false;
        if (context != null && entry != null) {
            // The statement is decoded from its own range; it is not built from the column decode
            // calls that insertEntry uses.
            String sql = decode(1093, 1259, 7385);
            // Nine bind values in a fixed order: the seven text fields, time as decimal text, and
            // the row id last. The statement's placeholders must follow exactly this order.
            String[] contentsValues = new String[]{entry.eventKey, entry.pkgName, entry.processId, entry.data,
                    entry.extraData, entry.status, entry.flag, String.valueOf(entry.time), String.valueOf(entry.id)};
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEntryLocker.writeLock().lock();
                    db.execSQL(sql, contentsValues);
                    // true only means execSQL finished without throwing. execSQL returns nothing,
                    // so it says nothing about how many rows changed.
                    ret = true;
                } finally {
                    mEntryLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(1259, 1279, 5647), e);
            }
        }
        return ret;
    }

    /**
     * 插入统计event
     */
    public static boolean insertEvent(Context context, Event event) {
        boolean ret = false;
        if (context != null && event != null) {
            ContentValues cv = eventToValues(event);
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEventLocker.writeLock().lock();
                    // The table name comes from the same decode call as the second statement in
                    // createTableSql. A return value of -1 from insert means the row was not
                    // written.
                    long rowId = db.insert(decode(530, 549, 4231), null, cv);
                    ret = (-1 != rowId);
                } finally {
                    mEventLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(549, 570, 15), e);
            }
        }

        return ret;
    }

    /**
     * 更新event记录
     */
    public static boolean updateEvent(Context context, Event event) {
        boolean ret = false;
        if (context != null && event != null) {
            String sql = decode(981, 1072, 6849);
            // Four bind values in order: key, content, type as decimal text, then id. The
            // placeholders in the decoded statement must match that order.
            String[] contentsValues = new String[]{event.key, event.content, String.valueOf(event.type),
                    String.valueOf(event.id)};

            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEventLocker.writeLock().lock();
                    db.execSQL(sql, contentsValues);
                    // As in updateEntry, true only reports that execSQL did not throw.
                    ret = true;
                } finally {
                    mEventLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(1072, 1093, 8410), e);
            }
        }
        return ret;
    }

    /**
     * 查询event
     */
    public static Event queryEvent(Context context, String eventId) {
        Event event = null;
        if (context != null && eventId != null) {
            // Only eventId is bound, and only the first matching row is mapped further down.
            String sql = decode(822, 875, 1300);
            String[] args = new String[]{eventId};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEventLocker.readLock().lock();
                    cursor = db.rawQuery(sql, args);
                } finally {
                    mEventLocker.readLock().unlock();
                }
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    event = eventFromCursor(cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, decode(875, 895, 7642), e);
            } finally {
                closeCursor(cursor);
            }
        }
        return event;
    }

    /**
     * 删除event
     */
    public static boolean deleteEventsByIds(Context context, List<String> ids) {
        // Stays false when context is null, when opening the database fails, or when execSQL
        // throws.
        boolean isDeleted = false;
        if (context != null) {
            StringBuilder sb = new StringBuilder();
            // Built the same way as in deleteEntriesByIds, but each id string is appended exactly
            // as given, with no quoting added here.
            if (ids != null) {
                sb.append(decode(607, 608, 1708));
                for (int i = 0; i < ids.size(); i++) {
                    sb.append(ids.get(i));
                    if (i != ids.size() - 1) {
                        sb.append(decode(608, 609, 4538));
                    }
                }
                sb.append(decode(609, 610, 3455));
            }
            // A non-empty list selects the statement that takes the assembled suffix. A null or
            // empty list selects a fixed statement without a list.
            String sql = ids != null && ids.size() != 0
                    ? decode(610, 660, 9455) + sb.toString() : decode(660, 691, 9947);
            try {
                SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
                try {
                    mEventLocker.writeLock().lock();
                    db.execSQL(sql);
                    isDeleted = true;
                } catch (Exception e) {
                    // The finally still releases the event write lock before false is returned.
                    // This failure is not logged.
                    return false;
                } finally {
                    mEventLocker.writeLock().unlock();
                }
            } catch (Exception e) {
                Log.e(TAG, decode(691, 723, 5862), e);
            }
        }
        return isDeleted;
    }

    /**
     * The keys are the same decode calls that createTableSql uses for the entry table's eight data
     * columns, in the same order. id is left out, so each insert gets a new row id.
     */
    private static ContentValues entryToValues(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put(decode(112, 120, 1721), entry.eventKey);
        values.put(decode(120, 126, 7053), entry.pkgName);
        values.put(decode(126, 129, 5469), entry.processId);
        values.put(decode(129, 145, 8861), entry.data);
        values.put(decode(145, 161, 8386), entry.extraData);
        values.put(decode(161, 178, 8144), entry.status);
        values.put(decode(178, 186, 4926), entry.flag);
        values.put(decode(186, 196, 2294), entry.time);
        return values;
    }

    /**
     * The keys match createTableSql's event-table columns after the id, so the table assigns the
     * id on insert.
     */
    private static ContentValues eventToValues(Event event) {
        ContentValues values = new ContentValues();
        values.put(decode(80, 88, 8235), event.key);
        values.put(decode(88, 99, 1568), event.content);
        values.put(decode(99, 112, 3489), event.type);
        return values;
    }

    /**
     * Reads the cursor's current row, so callers must position the cursor before calling. The id
     * column name is the same decode call that createTableSql uses for the entry primary key. time
     * is read with getLong to match its INTEGER column.
     */
    private static CacheEntry entryFromCursor(Cursor cursor) {
        CacheEntry entry = new CacheEntry();
        entry.id = cursor.getInt(cursor.getColumnIndex(decode(895, 897, 3957)));
        entry.eventKey = cursor.getString(cursor.getColumnIndex(decode(897, 905, 8845)));
        entry.pkgName = cursor.getString(cursor.getColumnIndex(decode(905, 911, 9949)));
        entry.processId = cursor.getString(cursor.getColumnIndex(decode(911, 914, 519)));
        entry.data = cursor.getString(cursor.getColumnIndex(decode(914, 930, 7317)));
        entry.extraData = cursor.getString(cursor.getColumnIndex(decode(930, 946, 5358)));
        entry.status = cursor.getString(cursor.getColumnIndex(decode(946, 963, 8394)));
        entry.flag = cursor.getString(cursor.getColumnIndex(decode(963, 971, 1746)));
        entry.time = cursor.getLong(cursor.getColumnIndex(decode(971, 981, 5039)));
        return entry;
    }

    /**
     * Reads the current row. The id column name matches the event primary key in createTableSql,
     * and type is read back with getInt.
     */
    private static Event eventFromCursor(Cursor cursor) {
        Event event = new Event();
        event.id = cursor.getInt(cursor.getColumnIndex(decode(1279, 1281, 4887)));
        event.key = cursor.getString(cursor.getColumnIndex(decode(1281, 1289, 8055)));
        event.content = cursor.getString(cursor.getColumnIndex(decode(1289, 1300, 4727)));
        event.type = cursor.getInt(cursor.getColumnIndex(decode(1300, 1313, 4381)));
        return event;
    }

    /**
     * Table definitions for AcsDatabaseHelper, built from the same table and column names that the
     * queries above use.
     */
    static String[] createTableSql() {
        // The first statement creates the entry table: an autoincrement integer id followed by
        // eight columns, seven TEXT and the last INTEGER. The second creates the event table: an
        // id, two TEXT columns and one INTEGER. IF NOT EXISTS lets both statements run against a
        // database that already has these tables.
        return new String[]{"CREATE TABLE IF NOT EXISTS " + decode(570, 587, 2464) + " (" + decode(895, 897, 3957)
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + decode(112, 120, 1721) + " TEXT, " + decode(120, 126, 7053)
                + " TEXT, " + decode(126, 129, 5469) + " TEXT, " + decode(129, 145, 8861) + " TEXT, "
                + decode(145, 161, 8386) + " TEXT, " + decode(161, 178, 8144) + " TEXT, " + decode(178, 186, 4926)
                + " TEXT, " + decode(186, 196, 2294) + " INTEGER)",
                "CREATE TABLE IF NOT EXISTS " + decode(530, 549, 4231) + " (" + decode(1279, 1281, 4887)
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + decode(80, 88, 8235) + " TEXT, "
                        + decode(88, 99, 1568) + " TEXT, " + decode(99, 112, 3489) + " INTEGER)"};
    }

    /**
     * Accepts null and already-closed cursors, so every finally block can call it whatever path
     * was taken.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    // Rebuilds the string stored XOR-ed with key in encodedChars[start, end)
    private static String decode(int start, int end, int key) {
        // Equal bounds give an empty string. An end below start throws NegativeArraySizeException,
        // and a range past the table throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The short is widened to int before the XOR, and the cast to char keeps only the low
            // 16 bits. For example, a slot holding 6 with key 3 yields character code 5.
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}

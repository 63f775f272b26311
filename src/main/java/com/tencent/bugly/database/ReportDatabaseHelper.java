/*
 * Opens and maintains an app's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate, onUpgrade or onDowngrade when the stored schema version differs from dbVersion. Every
 * SQL statement and log message is rebuilt at run time by encodeString, which XORs a slice of the
 * shared encodedChars table with a per-call key. On a version change the registered callbacks are
 * told first, then resetTables runs a fixed statement on three names and either onCreate rebuilds
 * the schema or, if that fails, the database file is deleted. All these methods lock on the helper
 * itself, and the two open methods retry up to five times and may return null.
 */
package com.tencent.bugly.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import java.io.File;
import java.util.List;

/**
 * Lifecycle methods and both open methods are synchronized on this helper. Java monitors are
 * reentrant, so when super.getWritableDatabase calls back into onCreate or onUpgrade on the same
 * thread, the nested synchronized blocks do not deadlock.
 */
public final class ReportDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used both for the name given to the superclass and for the path deleted on a failed reset.
     * Changing this mutable static after a helper is built would make the deletion target a
     * different file from the one opened.
     */
    public static String dbName = "bugly_db";
    /**
     * Passed to SQLiteOpenHelper as the schema version. A database stored with a lower number
     * triggers onUpgrade, and one with a higher number triggers onDowngrade.
     */
    private static int dbVersion = 15;
    /**
     * Shared source for every string the class builds. Each encodeString call takes its own
     * start/end range and key, and the ranges used by onCreate run back to back from 206 to 1047.
     * Inserting or removing an entry shifts every later range, so each call site's indices would
     * have to change with it.
     */
    private static short[] encodedChars = {3287, 7949, 7974, 7957, 7947, 9202, 9177, 9203, 9199, 3807, 3828, 3803, 3789, 9802,
            9820, 9793, 9822, 9774, 9818, 9807, 9804, 9794, 9803, 9774, 9799, 9800, 9774, 9803, 9814, 9799, 9821, 9818,
            9821, 9774, 13904, 13903, 13930, 13951, 13930, 13929, 13930, 13944, 13934, 13910, 13867, 13919, 13945,
            13938, 13867, 13951, 13924, 13867, 13932, 13934, 13951, 13867, 13935, 13929, 13859, 13928, 13924, 13950,
            13925, 13951, 13873, 13867, 13870, 13935, 13858, 13861, 8892, 8867, 8838, 8851, 8838, 8837, 8838, 8852,
            8834, 8890, 8903, 8865, 8838, 8846, 8843, 8834, 8835, 8903, 8851, 8840, 8903, 8832, 8834, 8851, 8903, 8835,
            8837, 8905, -19652, -19677, -19706, -19693, -19706, -19707, -19706, -19692, -19710, -19654, -19641, -19661,
            -19691, -19682, -19641, -19693, -19704, -19641, -19712, -19710, -19693, -19641, -19709, -19707, -19633,
            -19708, -19704, -19694, -19703, -19693, -19619, -19641, -19646, -19709, -19634, -19639, -19207, -19226,
            -19261, -19242, -19261, -19264, -19261, -19247, -19257, -19201, -19326, -19228, -19261, -19253, -19250,
            -19257, -19258, -19326, -19242, -19251, -19326, -19259, -19257, -19242, -19326, -19258, -19264, -19316,
            -25030, -25051, -25088, -25067, -25088, -25085, -25088, -25070, -25084, -25028, -25023, -25083, -25085,
            -25023, -25084, -25069, -25069, -25074, -25069, -25023, -25083, -25084, -25075, -25088, -25064, -25023,
            -25084, -25069, -25069, -25074, -25069, -25023, -25069, -25084, -25086, -25074, -25069, -25083, -25023,
            -25008, -25076, -25080, -25073, -25009, 30206, 30109, 30092, 30107, 30111, 30090, 30107, 30206, 30090,
            30111, 30108, 30098, 30107, 30206, 30103, 30104, 30206, 30096, 30097, 30090, 30206, 30107, 30086, 30103,
            30093, 30090, 30093, 30206, 30122, 30081, 30123, 30135, 26501, 26509, 26501, 26618, 26572, 26561, 21676,
            21701, 21698, 21720, 21705, 21707, 21705, 21726, 21676, 21724, 21726, 21701, 21697, 21709, 21726, 21717,
            21676, 21703, 21705, 21717, 31164, 31152, 31164, 31171, 31208, 31217, 32038, 32111, 32104, 32114, 32288,
            32300, 32288, 32351, 32373, 32372, 28923, 28850, 28853, 28847, 22336, 22348, 22336, 22335, 22292, 22288,
            20908, 20965, 20962, 20984, 26341, 26345, 26341, 26266, 26273, 26289, 27109, 27047, 27049, 27050, 27047,
            32583, 32587, 32583, 32568, 32535, 32516, 32048, 32100, 32117, 32104, 32100, 22467, 22474, 22467, 30896,
            30931, 30914, 30933, 30929, 30916, 30933, 30896, 30916, 30929, 30930, 30940, 30933, 30896, 30937, 30934,
            30896, 30942, 30943, 30916, 30896, 30933, 30920, 30937, 30915, 30916, 30915, 30896, 30948, 30927, 30972,
            30946, 22310, 22318, 22310, 22361, 22383, 22370, 26791, 26830, 26825, 26835, 26818, 26816, 26818, 26837,
            26791, 26839, 26837, 26830, 26826, 26822, 26837, 26846, 26791, 26828, 26818, 26846, 29748, 29752, 29748,
            29771, 29792, 29796, 29705, 29760, 29767, 29789, 27667, 27679, 27667, 27756, 27719, 27742, 31605, 31548,
            31547, 31521, 25644, 25632, 25644, 25683, 25724, 25711, 21522, 21574, 21591, 21578, 21574, 29586, 29598,
            29586, 29677, 29638, 29658, 29039, 28987, 28970, 28983, 28987, 30299, 30295, 30299, 30244, 30239, 30223,
            30585, 30523, 30517, 30518, 30523, 32173, 32164, 32173, 30837, 30742, 30727, 30736, 30740, 30721, 30736,
            30837, 30721, 30740, 30743, 30745, 30736, 30837, 30748, 30739, 30837, 30747, 30746, 30721, 30837, 30736,
            30733, 30748, 30726, 30721, 30726, 30837, 30753, 30730, 30757, 30771, 30530, 30538, 30530, 30525, 30475,
            30470, 32660, 32733, 32730, 32704, 32721, 32723, 32721, 32710, 31493, 31497, 31493, 31610, 31569, 31573,
            28077, 28153, 28136, 28149, 28153, 25969, 25981, 25969, 25870, 25893, 25916, 32183, 32254, 32249, 32227,
            29503, 29491, 29503, 29504, 29563, 29547, 32553, 32619, 32613, 32614, 32619, 25942, 25866, 25864, 25875,
            25879, 25883, 25864, 25859, 25946, 25873, 25887, 25859, 25938, 25893, 25875, 25886, 26336, 26259, 26296,
            26300, 25487, 25478, 25478, 25487, 32371, 32272, 32257, 32278, 32274, 32263, 32278, 32371, 32263, 32274,
            32273, 32287, 32278, 32371, 32282, 32277, 32371, 32285, 32284, 32263, 32371, 32278, 32267, 32282, 32256,
            32263, 32256, 32371, 32295, 32268, 32304, 32289, 26538, 26530, 26538, 26581, 26595, 26606, 25452, 25349,
            25346, 25368, 25353, 25355, 25353, 25374, 25452, 25372, 25374, 25349, 25345, 25357, 25374, 25365, 25452,
            25351, 25353, 25365, 27050, 27046, 27050, 27093, 27134, 27111, 27548, 27605, 27602, 27592, 32230, 32234,
            32230, 32153, 32181, 32247, 21736, 21692, 21677, 21680, 21692, 29829, 29833, 29829, 29946, 29904, 29909,
            27469, 27396, 27395, 27417, 28906, 28902, 28906, 28821, 28839, 28847, 32072, 32001, 32006, 32028, 31024,
            31036, 31024, 31055, 31077, 31091, 32348, 32277, 32274, 32264, 22436, 22440, 22436, 22491, 22496, 22512,
            21822, 21884, 21874, 21873, 21884, 20870, 20879, 20870, 27589, 27558, 27575, 27552, 27556, 27569, 27552,
            27589, 27569, 27556, 27559, 27561, 27552, 27589, 27564, 27555, 27589, 27563, 27562, 27569, 27589, 27552,
            27581, 27564, 27574, 27569, 27574, 27589, 27521, 27529, 27578, 27604, 27605, 27605, 27607, 29052, 29044,
            28931, 28981, 28984, 26792, 26849, 26854, 26876, 26861, 26863, 26861, 26874, 26792, 26872, 26874, 26849,
            26853, 26857, 26874, 26865, 26792, 26851, 26861, 26865, 26792, 26857, 26877, 26876, 26855, 26849, 26854,
            26859, 26874, 26861, 26853, 26861, 26854, 26876, 26788, 26792, 26839, 26860, 26845, 26874, 26852, 27792,
            27846, 27857, 27842, 27859, 27864, 27857, 27842, 27800, 27777, 27776, 27776, 27801, 27804, 27792, 27887,
            27843, 27894, 27865, 27868, 27861, 31255, 31297, 31318, 31301, 31316, 31327, 31318, 31301, 31263, 31238,
            31239, 31239, 31262, 31259, 31255, 31336, 31300, 31355, 31314, 31321, 20759, 20862, 20857, 20835, 20850,
            20848, 20850, 20837, 20763, 20759, 20840, 20803, 20859, 20818, 20825, 29395, 29370, 29373, 29351, 29366,
            29364, 29366, 29345, 29407, 29395, 29356, 29374, 29367, 29382, 30599, 30673, 30662, 30677, 30660, 30671,
            30662, 30677, 30607, 30614, 30615, 30615, 30606, 30603, 30599, 30712, 30691, 30699, 30707, 30702, 30698,
            30690, 28317, 28404, 28403, 28393, 28408, 28410, 28408, 28399, 28308, 27530, 27547, 27532, 27528, 27549,
            27532, 27625, 27549, 27528, 27531, 27525, 27532, 27625, 27520, 27535, 27625, 27527, 27526, 27549, 27625,
            27532, 27537, 27520, 27546, 27549, 27546, 27625, 27566, 27564, 27542, 27640, 27641, 27641, 27643, 31323,
            31315, 31268, 31250, 31263, 24701, 24628, 24627, 24617, 24632, 24634, 24632, 24623, 24701, 24621, 24623,
            24628, 24624, 24636, 24623, 24612, 24701, 24630, 24632, 24612, 24701, 24636, 24616, 24617, 24626, 24628,
            24627, 24638, 24623, 24632, 24624, 24632, 24627, 24617, 24689, 24701, 24578, 24617, 24628, 24624, 24632,
            31361, 31464, 31471, 31477, 31460, 31462, 31460, 31475, 31373, 31361, 31486, 31429, 31424, 31445, 31424,
            31442, 26717, 26655, 26641, 26642, 26655, 26708, 29579, 29672, 29689, 29678, 29674, 29695, 29678, 29579,
            29695, 29674, 29673, 29671, 29678, 29579, 29666, 29677, 29579, 29669, 29668, 29695, 29579, 29678, 29683,
            29666, 29688, 29695, 29688, 29579, 29656, 29663, 29684, 29594, 29595, 29595, 29593, 27839, 27831, 27839,
            27840, 27894, 27899, 25128, 25185, 25190, 25212, 25197, 25199, 25197, 25210, 20805, 20809, 20805, 20794,
            20753, 20757, 30209, 30293, 30276, 30297, 30293, 26902, 26906, 26902, 26985, 26946, 26971, 31804, 31861,
            31858, 31848, 20902, 20906, 20902, 20953, 20962, 20978, 25964, 25902, 25888, 25891, 25902, 25484, 25552,
            25554, 25545, 25549, 25537, 25554, 25561, 25472, 25547, 25541, 25561, 25480, 25599, 25545, 25540, 28655,
            28572, 28599, 28595, 31899, 31890, 31890, 31899, 28566, 28553, 28588, 28601, 28588, 28591, 28588, 28606,
            28584, 28560, 28653, 28553, 28578, 28602, 28579, 28586, 28607, 28588, 28585, 28584, 28653, 28648, 28585,
            28653, 28601, 28578, 28653, 28648, 28585, 28653, 28585, 28607, 28578, 28605, 28653, 28601, 28588, 28591,
            28577, 28584, 28606, 28643, 27840, 27871, 27898, 27887, 27898, 27897, 27898, 27880, 27902, 27846, 27835,
            27869, 27898, 27890, 27895, 27902, 27903, 27835, 27887, 27892, 27835, 27903, 27881, 27892, 27883, 27831,
            27835, 27903, 27902, 27895, 27902, 27887, 27902, 27835, 27903, 27897, 27829, -32135, -32154, -32189, -32170,
            -32189, -32192, -32189, -32175, -32185, -32129, -32254, -32137, -32174, -32187, -32176, -32189, -32186,
            -32185, -32254, -32249, -32186, -32254, -32170, -32179, -32254, -32249, -32186, -32254, -32242, -32254,
            -32186, -32176, -32179, -32174, -32254, -32170, -32189, -32192, -32178, -32185, -32175, -32253, -28490,
            -28503, -28532, -28519, -28532, -28529, -28532, -28514, -28536, -28496, -28467, -28501, -28532, -28540,
            -28543, -28536, -28535, -28467, -28519, -28542, -28467, -28535, -28513, -28542, -28515, -28479, -28467,
            -28535, -28536, -28543, -28536, -28519, -28536, -28467, -28535, -28529, -28477};

    /**
     * Kept only to resolve the database file path when a failed reset deletes the file.
     */
    private Context context;

    /**
     * May be null, and every loop checks for that. The list reference is stored as given, not
     * copied.
     */
    private List<com.tencent.bugly.BuglyModule> callbacks;

    /**
     * Runs seven SQL statements in a fixed order, then notifies the callbacks. The callbacks run
     * even when a statement failed, so they may see a partly built schema.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // One try block covers all seven statements, so the first exception skips every statement
        // after it. Statements already executed stay applied.
        synchronized (this) {
            try {
                // One builder is reused for all statements. setLength(0) before each group keeps
                // the previous statement's text out of the next one.
                StringBuilder sb = new StringBuilder();
                sb.setLength(0);
                sb.append(encodeString(206, 238, 30174));
                sb.append(encodeString(238, 244, 26533));
                sb.append(encodeString(244, 264, 21644));
                sb.append(encodeString(264, 270, 31132));
                sb.append(encodeString(270, 274, 32006));
                sb.append(encodeString(274, 280, 32256));
                sb.append(encodeString(280, 284, 28891));
                sb.append(encodeString(284, 290, 22368));
                sb.append(encodeString(290, 294, 20876));
                sb.append(encodeString(294, 300, 26309));
                sb.append(encodeString(300, 305, 27077));
                sb.append(encodeString(305, 311, 32615));
                sb.append(encodeString(311, 316, 32016));
                sb.append(encodeString(316, 319, 22499));
                // Each statement is logged before it runs, so the log shows which statement was
                // being executed when a failure occurred.
                Logger.debug(sb.toString());
                // The empty bind-argument array means the built text must be a complete statement
                // with no placeholders.
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(319, 351, 30864));
                sb.append(encodeString(351, 357, 22278));
                sb.append(encodeString(357, 377, 26759));
                sb.append(encodeString(377, 383, 29716));
                sb.append(encodeString(383, 387, 29737));
                sb.append(encodeString(387, 393, 27699));
                sb.append(encodeString(393, 397, 31573));
                sb.append(encodeString(397, 403, 25612));
                sb.append(encodeString(403, 408, 21554));
                sb.append(encodeString(408, 414, 29618));
                sb.append(encodeString(414, 419, 29007));
                sb.append(encodeString(419, 425, 30331));
                sb.append(encodeString(425, 430, 30553));
                sb.append(encodeString(430, 433, 32141));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(433, 465, 30805));
                sb.append(encodeString(465, 471, 30562));
                sb.append(encodeString(471, 479, 32692));
                sb.append(encodeString(479, 485, 31525));
                sb.append(encodeString(485, 490, 28045));
                sb.append(encodeString(490, 496, 25937));
                sb.append(encodeString(496, 500, 32151));
                sb.append(encodeString(500, 506, 29471));
                sb.append(encodeString(506, 511, 32521));
                sb.append(encodeString(511, 527, 25978));
                sb.append(encodeString(527, 531, 26316));
                sb.append(encodeString(531, 535, 25519));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(535, 567, 32339));
                sb.append(encodeString(567, 573, 26506));
                sb.append(encodeString(573, 593, 25420));
                sb.append(encodeString(593, 599, 27018));
                sb.append(encodeString(599, 603, 27580));
                sb.append(encodeString(603, 609, 32198));
                sb.append(encodeString(609, 614, 21704));
                sb.append(encodeString(614, 620, 29861));
                sb.append(encodeString(620, 624, 27501));
                sb.append(encodeString(624, 630, 28874));
                sb.append(encodeString(630, 634, 32104));
                sb.append(encodeString(634, 640, 30992));
                sb.append(encodeString(640, 644, 32380));
                sb.append(encodeString(644, 650, 22404));
                sb.append(encodeString(650, 655, 21790));
                sb.append(encodeString(655, 658, 20902));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(658, 693, 27621));
                sb.append(encodeString(693, 698, 29020));
                sb.append(encodeString(698, 739, 26760));
                sb.append(encodeString(739, 760, 27824));
                sb.append(encodeString(760, 780, 31287));
                sb.append(encodeString(780, 795, 20791));
                sb.append(encodeString(795, 809, 29427));
                sb.append(encodeString(809, 831, 30631));
                sb.append(encodeString(831, 840, 28349));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(840, 874, 27593));
                sb.append(encodeString(874, 879, 31355));
                sb.append(encodeString(879, 920, 24669));
                sb.append(encodeString(920, 936, 31393));
                sb.append(encodeString(936, 942, 26749));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
                sb.setLength(0);
                sb.append(encodeString(942, 977, 29611));
                sb.append(encodeString(977, 983, 27807));
                sb.append(encodeString(983, 991, 25096));
                sb.append(encodeString(991, 997, 20837));
                sb.append(encodeString(997, 1002, 30241));
                sb.append(encodeString(1002, 1008, 26934));
                sb.append(encodeString(1008, 1012, 31772));
                sb.append(encodeString(1012, 1018, 20870));
                sb.append(encodeString(1018, 1023, 25932));
                sb.append(encodeString(1023, 1039, 25504));
                sb.append(encodeString(1039, 1043, 28611));
                sb.append(encodeString(1043, 1047, 31931));
                Logger.debug(sb.toString());
                database.execSQL(sb.toString(), new String[0]);
            } catch (Throwable e) {
                // The stack trace is printed only when errorWithStack returns false, so each error
                // is reported once, by the logger or by the console.
                if (!Logger.errorWithStack(e)) {
                    e.printStackTrace();
                }
            }
            if (this.callbacks != null) {
                for (com.tencent.bugly.BuglyModule callback : this.callbacks) {
                    // Each callback has its own try block, so one failing callback does not keep
                    // the rest from running.
                    try {
                        callback.onDbCreate(database);
                    } catch (Throwable e) {
                        if (!Logger.errorWithStack(e)) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters here. Callbacks see the old schema before it is reset, and only then are the
     * tables rebuilt or the file removed.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        synchronized (this) {
            // Logs the old and new versions, for example 14 and 15 when an install stored with
            // version 14 opens with dbVersion 15.
            Logger.warn(encodeString(1126, 1168, -32222), oldVersion, newVersion);
            if (this.callbacks != null) {
                for (com.tencent.bugly.BuglyModule callback : this.callbacks) {
                    try {
                        callback.onDbUpgrade(database, oldVersion, newVersion);
                    } catch (Throwable e) {
                        if (!Logger.errorWithStack(e)) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // When any reset statement fails, the schema is not rebuilt in place. onCreate is
            // skipped and the file is deleted, so the next open starts from an empty database.
            if (!resetTables(database)) {
                Logger.warn(encodeString(1168, 1205, -28435));
                // Builds the same name that databaseName hands to the superclass, so the file
                // deleted is the one this helper opened. File.canWrite returns false for a file
                // that does not exist, so a missing file is simply skipped.
                File databasePath = this.context.getDatabasePath(dbName + encodeString(0, 1, 3208));
                if (databasePath != null && databasePath.canWrite()) {
                    databasePath.delete();
                }
            } else {
                // Recreates the schema on the same connection after a successful reset, which also
                // reruns the callbacks' onDbCreate.
                onCreate(database);
            }
        }
    }

    /**
     * Adds retries around the superclass open, because opening can throw for a while, for example
     * while another connection holds the file.
     */
    @Override
    public final SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            // Counts attempts from 1 to 5. The loop stops at the first non-null result or after
            // the fifth attempt.
            int i = 0;
            SQLiteDatabase database = null;
            while (database == null && i < 5) {
                i++;
                try {
                    database = super.getWritableDatabase();
                } catch (Throwable e) {
                    // Logs the attempt number. After five failures the log holds warnings numbered
                    // 1 to 5 plus one error.
                    Logger.warn(encodeString(98, 134, -19609), i);
                    if (i == 5) {
                        Logger.error(encodeString(134, 162, -19294));
                    }
                    try {
                        // Waits 200 ms after every failure, including the fifth, so a fully failed
                        // open spends about one second sleeping. An interrupt ends only the
                        // current wait; the loop still goes on to the next attempt.
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Callers must handle null: after five failures no exception is thrown, and this
            // warning is the only signal.
            if (database == null) {
                Logger.warn(encodeString(162, 206, -24991));
            }
            return database;
        }
    }

    /**
     * Returns true only if all three statements succeed. It stops at the first failure and returns
     * false, leaving any earlier statements applied. Callers use the result to choose between
     * rebuilding the schema and deleting the file.
     */
    private boolean resetTables(SQLiteDatabase database) {
        synchronized (this) {
            // Three names, each decoded from a four-entry slice: 1–5, 5–9 and 9–13.
            String[] names = {encodeString(1, 5, 8057), encodeString(5, 9, 9094), encodeString(9, 13, 3755)};
            try {
                for (String name : names) {
                    StringBuilder sb = new StringBuilder();
                    // A fresh builder for each name puts the same fixed prefix from range 13–34
                    // directly in front of the name, with no separator added here.
                    sb.append(encodeString(13, 34, 9742));
                    sb.append(name);
                    database.execSQL(sb.toString(), new String[0]);
                }
            } catch (Throwable e) {
                if (!Logger.errorWithStack(e)) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        // Reached only when the loop finished without an exception. The method exits through the
        // catch block's return false otherwise.
        return true;
    }

    /**
     * Same five-attempt, 200 ms retry as getWritableDatabase, but with no extra warning when every
     * attempt fails. A null result is returned silently after the fifth attempt's error log.
     */
    @Override
    public final SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            int i = 0;
            SQLiteDatabase database = null;
            while (database == null && i < 5) {
                i++;
                try {
                    database = super.getReadableDatabase();
                } catch (Throwable e) {
                    Logger.warn(encodeString(34, 70, 13835), i);
                    if (i == 5) {
                        Logger.error(encodeString(70, 98, 8935));
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return database;
        }
    }

    /**
     * Mirrors onUpgrade: callbacks first, then the reset, then either onCreate or deletion of the
     * file. Everything sits behind one check on c().
     */
    @Override
    @TargetApi(11)
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        synchronized (this) {
            // When c() returns less than 11, the method returns without logging, notifying
            // callbacks or touching the schema.
            if (com.tencent.bugly.crashreport.b.a.DeviceInfo.c() >= 11) {
                Logger.warn(encodeString(1047, 1089, 28621), oldVersion, newVersion);
                if (this.callbacks != null) {
                    for (com.tencent.bugly.BuglyModule callback : this.callbacks) {
                        try {
                            callback.onDbDowngrade(database, oldVersion, newVersion);
                        } catch (Throwable e) {
                            if (!Logger.errorWithStack(e)) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The if and else branches are swapped compared with onUpgrade, but the outcome is
                // the same: rebuild on success, delete the file on failure.
                if (resetTables(database)) {
                    onCreate(database);
                } else {
                    Logger.warn(encodeString(1089, 1126, 27803));
                    // Uses the same file name as the constructor, so the deleted file is this
                    // helper's own database.
                    File databasePath = this.context.getDatabasePath(dbName + encodeString(0, 1, 3208));
                    if (databasePath != null && databasePath.canWrite()) {
                        databasePath.delete();
                    }
                }
            }
        }
    }

    /**
     * The list is stored as given and may be null. The helper does not open the database here;
     * SQLiteOpenHelper opens it on the first getWritableDatabase or getReadableDatabase call.
     */
    public ReportDatabaseHelper(Context context, List<com.tencent.bugly.BuglyModule> list) {
        // databaseName has to be static because it runs as an argument to super(), before any
        // instance field is set. The null factory means SQLite's default cursor factory is used.
        super(context, databaseName(context), null, dbVersion);
        this.context = context;
        this.callbacks = list;
    }

    // Builds the database name; the lookup on the context runs before the helper is set up.
    private static String databaseName(Context context) {
        // Appends a one-character suffix taken from table entry 0; the same expression is used
        // when the file is deleted.
        String name = dbName + encodeString(0, 1, 3208);
        // The returned instance is discarded; only the call's side effect on the shared instance
        // matters here.
        com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context);
        return name;
    }

    /**
     * Produces end − start characters by XORing each table entry in that range with the key and
     * keeping the low 16 bits as a char. For example, encodeString(1, 5, 8057) reads entries 1 to
     * 4 and returns a 4-character string. When start equals end the result is an empty string. A
     * range past the table's end throws ArrayIndexOutOfBoundsException.
     */
    private static String encodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}

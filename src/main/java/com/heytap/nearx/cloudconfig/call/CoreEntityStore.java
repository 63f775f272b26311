/*
 * Serves the rows of a config database as CoreEntity lists and keeps its DatabaseHelper pointed at
 * the newest database file. The constructor takes a database name from the config's file path and
 * opens a helper only when the config state is ready and that file exists in the app's database
 * directory. onConfigChanged receives a new path and status; it either switches the helper to a
 * newly arrived database or, on status -1, closes it and posts a state change, and then writes the
 * version and path back into the shared ConfigBean. query reopens the helper if needed, builds a
 * selection from the request's filters through buildSelection, and maps each returned row to a
 * CoreEntity.
 */
package com.heytap.nearx.cloudconfig.call;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.ManifestRequest;
import com.heytap.nearx.cloudconfig.dispatch.TaskDispatcher;
import com.heytap.storage.db.DatabaseConfig;
import com.heytap.storage.database.DatabaseHelper;
import com.heytap.storage.db.query.QueryRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TypeCastException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements ConfigEvent so the owning config can push file changes into onConfigChanged. Every
 * literal the class uses comes from decode over ENCODED, with its own start, end and key.
 */
public final class CoreEntityStore implements ConfigEvent<CoreEntity> {
    // XOR-encoded string table, read through decode()
    private static short[] ENCODED = {7529, 7525, 7524, 7550, 7535, 7538, 7550, 629, 633, 632, 624, 639, 625, 578, 612, 631,
            629, 627, 3133, 4530, 4525, 4530, 4595, 4604, 4598, 4530, 1532, 1507, 2606, 2603, 2601, 2599, 9226, 317,
            294, 319, 319, 371, 304, 306, 317, 317, 316, 295, 371, 305, 310, 371, 304, 306, 288, 295, 371, 295, 316,
            371, 317, 316, 317, 382, 317, 294, 319, 319, 371, 295, 298, 291, 310, 371, 312, 316, 295, 319, 314, 317,
            381, 274, 289, 289, 306, 298, 367, 263, 365, 2274, 2297, 2272, 2272, 2220, 2287, 2285, 2274, 2274, 2275,
            2296, 2220, 2286, 2281, 2220, 2287, 2285, 2303, 2296, 2220, 2296, 2275, 2220, 2274, 2275, 2274, 2209, 2274,
            2297, 2272, 2272, 2220, 2296, 2293, 2300, 2281, 2220, 2279, 2275, 2296, 2272, 2277, 2274, 2210, 2253, 2302,
            2302, 2285, 2293, 2224, 2264, 2226, 4791, 4760, 4765, 4756, 4825, 4760, 4741, 4824, 4831, 4767, 4752, 4764,
            4756, 8133, 8129, 8145, 8134, 8141, 8164, 8149, 8134, 8149, 8153, 8135, 3082, 3087, 3085, 3075, 8527, 5587,
            5590, 5571, 5590, 5510, 6868, 6857, 6803, 6874, 6872, 6857, 6908, 6862, 6894, 6857, 6863, 6868, 6867, 6874,
            6805, 6815, 6873, 6876, 6857, 6876, 6796, 6815, 6804, 1327, 1322, 1343, 1322, 1401, 3093, 3080, 3154, 3099,
            3097, 3080, 3133, 3087, 3119, 3080, 3086, 3093, 3090, 3099, 3156, 3166, 3096, 3101, 3080, 3101, 3150, 3166,
            3157, 18, 23, 2, 23, 69, 6906, 6887, 6845, 6900, 6902, 6887, 6866, 6880, 6848, 6887, 6881, 6906, 6909, 6900,
            6843, 6833, 6903, 6898, 6887, 6898, 6816, 6833, 6842, 9813, 9808, 9797, 9808, 9733, 8305, 8300, 8246, 8319,
            8317, 8300, 8281, 8299, 8267, 8300, 8298, 8305, 8310, 8319, 8240, 8250, 8316, 8313, 8300, 8313, 8236, 8250,
            8241, 4083, 4086, 4067, 4086, 4002, 4982, 4971, 4913, 4984, 4986, 4971, 4958, 4972, 4940, 4971, 4973, 4982,
            4977, 4984, 4919, 4925, 4987, 4990, 4971, 4990, 4906, 4925, 4918, 4633, 4636, 4617, 4636, 4683, 4209, 4204,
            4150, 4223, 4221, 4204, 4185, 4203, 4171, 4204, 4202, 4209, 4214, 4223, 4144, 4154, 4220, 4217, 4204, 4217,
            4142, 4154, 4145, 1804, 1801, 1820, 1801, 1887, 4521, 4532, 4590, 4519, 4517, 4532, 4481, 4531, 4499, 4532,
            4530, 4521, 4526, 4519, 4584, 4578, 4516, 4513, 4532, 4513, 4599, 4578, 4585, 5248, 5253, 5264, 5253, 5340,
            8271, 8274, 8200, 8257, 8259, 8274, 8295, 8277, 8309, 8274, 8276, 8271, 8264, 8257, 8206, 8196, 8258, 8263,
            8274, 8263, 8222, 8196, 8207, 5526, 5523, 5510, 5523, 5579, 3757, 3760, 3818, 3747, 3745, 3760, 3717, 3767,
            3735, 3760, 3766, 3757, 3754, 3747, 3820, 3814, 3744, 3749, 3760, 3749, 3837, 3814, 3821, 2042, 2047, 2026,
            2047, 1967, 1966, 1228, 1233, 1163, 1218, 1216, 1233, 1252, 1238, 1270, 1233, 1239, 1228, 1227, 1218, 1165,
            1159, 1217, 1220, 1233, 1220, 1172, 1173, 1159, 1164, 8844, 8841, 8860, 8841, 8921, 8921, 8770, 8799, 8709,
            8780, 8782, 8799, 8810, 8792, 8824, 8799, 8793, 8770, 8773, 8780, 8707, 8713, 8783, 8778, 8799, 8778, 8730,
            8730, 8713, 8706, 2940, 2937, 2924, 2937, 2857, 2858, 7133, 7104, 7066, 7123, 7121, 7104, 7157, 7111, 7143,
            7104, 7110, 7133, 7130, 7123, 7068, 7062, 7120, 7125, 7104, 7125, 7045, 7046, 7062, 7069, 7321, 7324, 7305,
            7324, 7372, 7374, 2757, 2776, 2690, 2763, 2761, 2776, 2797, 2783, 2815, 2776, 2782, 2757, 2754, 2763, 2692,
            2702, 2760, 2765, 2776, 2765, 2717, 2719, 2702, 2693, 3457, 3460, 3473, 3460, 3540, 3537, 7101, 7072, 7162,
            7091, 7089, 7072, 7061, 7079, 7047, 7072, 7078, 7101, 7098, 7091, 7164, 7158, 7088, 7093, 7072, 7093, 7141,
            7136, 7158, 7165, 402, 407, 386, 407, 455, 451, 7902, 7875, 7833, 7888, 7890, 7875, 7926, 7876, 7908, 7875,
            7877, 7902, 7897, 7888, 7839, 7829, 7891, 7894, 7875, 7894, 7814, 7810, 7829, 7838, 4818, 4823, 4802, 4823,
            4743, 4736, 6904, 6885, 6847, 6902, 6900, 6885, 6864, 6882, 6850, 6885, 6883, 6904, 6911, 6902, 6841, 6835,
            6901, 6896, 6885, 6896, 6816, 6823, 6835, 6840, 111, 106, 127, 106, 58, 60, 2064, 2061, 2135, 2078, 2076,
            2061, 2104, 2058, 2090, 2061, 2059, 2064, 2071, 2078, 2129, 2139, 2077, 2072, 2061, 2072, 2120, 2126, 2139,
            2128, 8329, 8332, 8345, 8332, 8412, 8405, 9177, 9156, 9118, 9175, 9173, 9156, 9201, 9155, 9187, 9156, 9154,
            9177, 9182, 9175, 9112, 9106, 9172, 9169, 9156, 9169, 9089, 9096, 9106, 9113, 3276, 3273, 3292, 3273, 3225,
            3217, 561, 556, 630, 575, 573, 556, 537, 555, 523, 556, 554, 561, 566, 575, 624, 634, 572, 569, 556, 569,
            617, 609, 634, 625, 1234, 1239, 1218, 1239, 1156, 1158, 8234, 8247, 8301, 8228, 8230, 8247, 8194, 8240,
            8208, 8247, 8241, 8234, 8237, 8228, 8299, 8289, 8231, 8226, 8247, 8226, 8305, 8307, 8289, 8298, 9966, 9954,
            9955, 9963, 9956, 9962, 9924, 9961, 5943, 5926, 5939, 5935};
    /**
     * Used to resolve database files through getDatabasePath and to construct each DatabaseHelper.
     */
    private final Context context;
    /**
     * Shared ConfigBean: it is read for state, file path and state listener, and onConfigChanged
     * writes version and file path back into it.
     */
    private final ConfigBean config;
    /**
     * Base name of the current database file. An empty string means there is no database, and both
     * the constructor and query then skip opening a helper.
     */
    private String dbName;
    /**
     * Volatile so that the double-checked creation in query and the swap in onConfigChanged
     * publish a fully built helper to other threads. It is null while no database is open.
     */
    private volatile DatabaseHelper dbHelper;

    /**
     * Both arguments must be non-null; the Intrinsics checks throw otherwise.
     */
    public CoreEntityStore(Context context, ConfigBean config) {
        Intrinsics.checkParameterIsNotNull(context, decode(0, 7, 7434));
        Intrinsics.checkParameterIsNotNull(config, decode(7, 18, 534));
        this.context = context;
        this.config = config;
        // Only the last path segment is kept, for example "cfg.db" from a full path. The file is
        // then looked up with getDatabasePath, so it is expected in the app's database directory
        // rather than at the original path.
        dbName = baseName(this.config.getFilePath());
        // When the config isn't ready or the file doesn't exist yet, no helper is opened here, and
        // query tries again later.
        if (ConfigStatus.isReady(this.config.getState()) && dbName.length() > 0) {
            File databasePath = this.context.getDatabasePath(dbName);
            if (databasePath != null) {
                if (databasePath.exists()) {
                    // The helper uses schema version 1, with CoreEntity as the only mapped class.
                    dbHelper = new DatabaseHelper(this.context, new DatabaseConfig(dbName, 1, new Class[]{CoreEntity.class}));
                }
            }
        }
    }

    /**
     * Returns "" for an empty path so that callers can test the length instead of handling a File;
     * otherwise returns File.getName of the path.
     */
    private static String baseName(String path) {
        if (path.length() == 0) {
            return "";
        }
        String name = new File(path).getName();
        Intrinsics.checkExpressionValueIsNotNull(name, decode(137, 150, 4849));
        return name;
    }

    @Override
    public final void onConfigChanged(String configName, int status, String newFileAbsolutePath) {
        Intrinsics.checkParameterIsNotNull(configName, decode(748, 756, 9869));
        Intrinsics.checkParameterIsNotNull(newFileAbsolutePath, decode(756, 760, 5959));
        // needUpdate records whether a new helper was installed, which suppresses the status -1
        // shutdown branch below.
        String newFileName = baseName(newFileAbsolutePath);

        boolean needUpdate = false;
        // A switch happens only for a non-empty name that differs from the current one and whose
        // database file already exists. Receiving the same name again leaves the open helper in
        // place.
        if (newFileName.length() > 0 && !Intrinsics.areEqual(newFileName, dbName)) {
            File databasePath = context.getDatabasePath(newFileName);
            if (databasePath != null) {
                if (databasePath.exists()) {
                    dbName = newFileName;
                    // Locking on this matches the double-checked creation in query, so the old
                    // helper is closed and replaced without query creating a second helper in
                    // between.
                    synchronized (this) {
                        DatabaseHelper dbHelper = this.dbHelper;
                        if (dbHelper != null) {
                            dbHelper.close();
                        }
                        this.dbHelper = new DatabaseHelper(context, new DatabaseConfig(newFileName, 1, new Class[]{CoreEntity.class}));
                        needUpdate = true;
                    }
                }
            }
        }
        // Status -1 with no switch: the helper is closed and cleared, and the config's state
        // listener is told state 1 for the new file. That call runs through TaskDispatcher, not on
        // the caller's thread.
        if (!needUpdate && status == -1) {
            DatabaseHelper dbHelper = this.dbHelper;
            if (dbHelper != null) {
                dbHelper.close();
            }
            this.dbHelper = null;
            TaskDispatcher.Companion.post(new Runnable() {
                @Override
                public final void run() {
                    CoreEntityStore.this.config.getStateListener().onStateChanged(configName, 1, new File(newFileAbsolutePath));
                }
            });
        }

        // This runs after either branch so the config holds the latest status and path. For
        // example, version 3 with status 4 updates both fields, while identical values write
        // nothing.
        if (config.getVersion() != status || !Intrinsics.areEqual(config.getFilePath(), newFileAbsolutePath)) {
            config.setVersion(status);
            config.setFilePath(newFileAbsolutePath);
        }

    }

    /**
     * Returns an empty list when the config isn't ready, no helper can be opened, or the query
     * yields no rows.
     */
    public final List<CoreEntity> query(ManifestRequest request) {
        Intrinsics.checkParameterIsNotNull(request, decode(150, 161, 8116));
        List<ContentValues> query = null;
        // When not ready, the helper is closed but the field keeps its reference, and the method
        // falls through to the empty list.
        if (!ConfigStatus.isReady(config.getState())) {
            DatabaseHelper dbHelper = this.dbHelper;
            if (dbHelper != null) {
                dbHelper.close();
            }
        } else {
            // Double-checked creation: the cheap checks run unlocked, and the null test is
            // repeated under the lock so that two threads racing here build only one helper.
            if (dbHelper == null && dbName.length() > 0 && context.getDatabasePath(dbName).exists()) {
                synchronized (this) {
                    if (dbHelper == null) {
                        dbHelper = new DatabaseHelper(context, new DatabaseConfig(dbName, 1, new Class[]{CoreEntity.class}));
                    }
                }
            }
            // Reading into a local means a concurrent swap in onConfigChanged can't change the
            // helper between the null check and the query call.
            DatabaseHelper currentHelper = this.dbHelper;
            if (currentHelper != null) {
                QueryRequest selection;
                Map<String, String> primaryFilters = request.getPrimaryFilters();
                // Primary filters take precedence. Secondary filters are used only when the
                // primary map is null or empty, and with neither, an unfiltered QueryRequest reads
                // all rows.
                if (primaryFilters != null && !primaryFilters.isEmpty()) {
                    selection = buildSelection(decode(165, 166, 8562), request.getPrimaryFilters());
                } else {
                    Map<String, String> secondaryFilters = request.getSecondaryFilters();
                    if (secondaryFilters == null || secondaryFilters.isEmpty()) {
                        selection = new QueryRequest(false, null, null, null, null, null, null, null, 255, null);
                    } else {
                        selection = buildSelection(decode(161, 165, 3142), request.getSecondaryFilters());
                    }
                }
                query = currentHelper.query(selection, CoreEntity.class);
            }

            if (query != null && !query.isEmpty()) {
                List<ContentValues> result = query;
                // For a List this returns its size, so the result list is pre-sized to the row
                // count.
                int size = CollectionsKt.collectionSizeOrDefault(result, 10);
                Collection collection = new ArrayList(size);
                Iterator<ContentValues> iterator = result.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    } else {
                        // Each of the twenty columns is read as a string and checked non-null. A
                        // null column throws instead of producing a partial entity.
                        ContentValues contentValues = iterator.next();
                        Object table = CoreEntity.TABLE;
                        String contentPackage = contentValues.getAsString(decode(166, 171, 5559));
                        Intrinsics.checkExpressionValueIsNotNull(contentPackage, decode(171, 194, 6845));
                        String hostApp = contentValues.getAsString(decode(194, 199, 1355));
                        Intrinsics.checkExpressionValueIsNotNull(hostApp, decode(199, 222, 3196));
                        String detail = contentValues.getAsString(decode(222, 227, 118));
                        Intrinsics.checkExpressionValueIsNotNull(detail, decode(227, 250, 6803));
                        String tag = contentValues.getAsString(decode(250, 255, 9777));
                        Intrinsics.checkExpressionValueIsNotNull(tag, decode(255, 278, 8216));
                        String configCode = contentValues.getAsString(decode(278, 283, 3991));
                        Intrinsics.checkExpressionValueIsNotNull(configCode, decode(283, 306, 4895));
                        String platform = contentValues.getAsString(decode(306, 311, 4733));
                        Intrinsics.checkExpressionValueIsNotNull(platform, decode(311, 334, 4120));
                        String country = contentValues.getAsString(decode(334, 339, 1896));
                        Intrinsics.checkExpressionValueIsNotNull(country, decode(339, 362, 4544));
                        String productCode = contentValues.getAsString(decode(362, 367, 5348));
                        Intrinsics.checkExpressionValueIsNotNull(productCode, decode(367, 390, 8230));
                        String osv = contentValues.getAsString(decode(390, 395, 5618));
                        Intrinsics.checkExpressionValueIsNotNull(osv, decode(395, 418, 3780));
                        String apk = contentValues.getAsString(decode(418, 424, 1950));
                        Intrinsics.checkExpressionValueIsNotNull(apk, decode(424, 448, 1189));
                        String apkVer = contentValues.getAsString(decode(448, 454, 8936));
                        Intrinsics.checkExpressionValueIsNotNull(apkVer, decode(454, 478, 8747));
                        String apkArea = contentValues.getAsString(decode(478, 484, 2840));
                        Intrinsics.checkExpressionValueIsNotNull(apkArea, decode(484, 508, 7092));
                        String resVer = contentValues.getAsString(decode(508, 514, 7421));
                        Intrinsics.checkExpressionValueIsNotNull(resVer, decode(514, 538, 2732));
                        String resArea = contentValues.getAsString(decode(538, 544, 3557));
                        Intrinsics.checkExpressionValueIsNotNull(resArea, decode(544, 568, 7124));
                        String extVer = contentValues.getAsString(decode(568, 574, 502));
                        Intrinsics.checkExpressionValueIsNotNull(extVer, decode(574, 598, 7863));
                        String type = contentValues.getAsString(decode(598, 604, 4790));
                        Intrinsics.checkExpressionValueIsNotNull(type, decode(604, 628, 6801));
                        String customVer = contentValues.getAsString(decode(628, 634, 11));
                        Intrinsics.checkExpressionValueIsNotNull(customVer, decode(634, 658, 2169));
                        String customArea = contentValues.getAsString(decode(658, 664, 8429));
                        Intrinsics.checkExpressionValueIsNotNull(customArea, decode(664, 688, 9136));
                        String configVer = contentValues.getAsString(decode(688, 694, 3240));
                        Intrinsics.checkExpressionValueIsNotNull(configVer, decode(694, 718, 600));
                        String extra = contentValues.getAsString(decode(718, 724, 1206));
                        Intrinsics.checkExpressionValueIsNotNull(extra, decode(724, 748, 8259));
                        // The id is always 0L here; the column values are passed in the fixed
                        // order the CoreEntity constructor takes them.
                        collection.add(new CoreEntity(0L, contentPackage, hostApp, detail, tag, configCode, platform, country, productCode, osv, apk, apkVer, apkArea, resVer, resArea, extVer, type, customVer, customArea, configVer, extra));
                    }
                }
                return (List) collection;
            }
        }
        return (List) EmptyList.INSTANCE;
    }

    /**
     * Builds a where clause from the map's keys and binds the map's values as its arguments. It
     * relies on keySet and values of the same map iterating in the same order, so the nth key
     * lines up with the nth argument. Keys are prefixed by KeyPrefixer and joined with a separator
     * containing field, and a trailing text with field closes the clause.
     */
    private static QueryRequest buildSelection(String field, Map<String, String> params) {
        String selection =
                CollectionsKt.joinToString(params.keySet(),
                        new StringBuilder(decode(18, 19, 3101)).append(field).append(decode(19, 26, 4498)).toString(),
                        "", "", -1, "...", KeyPrefixer.INSTANCE) + " " + field + decode(26, 28, 1500);
        String[] args;
        // For the one field tested here, each value becomes a pattern with a one-character prefix
        // and a trailing '%'. Values for other fields are bound as they are.
        if (Intrinsics.areEqual(field, decode(28, 32, 2658))) {
            Iterable<String> values = params.values();
            Collection patterns = new ArrayList(CollectionsKt.collectionSizeOrDefault(values, 10));
            for (String value : values) {
                patterns.add(new StringBuilder(decode(32, 33, 9263)).append(value).append('%').toString());
            }
            // toArray with an empty String array allocates a correctly sized String[], so the cast
            // that follows holds. The null check only guards that cast.
            Object[] array = patterns.toArray(new String[0]);
            if (array == null) {
                throw new TypeCastException(decode(33, 85, 339));
            }
            args = (String[]) array;
        } else {
            Object[] array = params.values().toArray(new String[0]);
            if (array == null) {
                throw new TypeCastException(decode(85, 137, 2188));
            }
            args = (String[]) array;
        }
        return new QueryRequest(false, null, selection, args, null, null, null, null, 243, null);
    }

    /**
     * The result has end - start characters, each being ENCODED[start + i] XOR key. A call
     * therefore needs the matching range and key for the string it wants.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

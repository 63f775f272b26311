/*
 * Keeps download records and their chunk rows in a shared SQLite database, and rebuilds in-memory
 * maps from it at startup. loadAndSync runs on the network executor: it reads every stored record,
 * adjusts statuses, and splits the records into ones to drop and ones to keep. It then lets
 * syncInfos delete, re-key and reload chunks in one transaction, prunes the maps and hands them to
 * the listener. Most write methods call initDatabase and then queue the SQL as a Runnable through
 * DownloadCenter.executeOnNetwork, so they return before any row changes. The prepared statements
 * from the two TableStatements holders are shared, and each is locked while it is bound and run.
 */
package com.ss.android.socialbase.downloader.database;

import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.base.ConstantStrings;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDataStore;
import com.ss.android.socialbase.downloader.downloader.DownloadIdResolver;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Implements the data-store contract over SQLite while extending SqlDownloadCache.Stub. Most
 * public methods catch Throwable and only print it, so a failure shows up to callers only as a
 * false, null or empty result, never as an exception.
 */
public class SqliteDownloadStore extends SqlDownloadCache.Stub implements DownloadDataStore {

    // XOR-masked string table, decoded by decode(...)
    private static short[] ENCODED = {8244, 8255, 8226, 8249, 8252, 8222, 8249, 8243, 8242, 8239, 1759, 1748, 1740, 1749,
            1751, 1748, 1754, 1759, 1784, 1747, 1742, 1749, 1744, 3888, 3846, 3851, 3919, 3922, 3919, 3920, 3919, 3886,
            3873, 3883, 3919, 3852, 3847, 3866, 3841, 3844, 3878, 3841, 3851, 3850, 3863, 3919, 3922, 3919, 3920, 3919,
            3886, 3873, 3883, 3919, 3847, 3840, 3868, 3867, 3884, 3847, 3866, 3841, 3844, 3878, 3841, 3851, 3850, 3863,
            3919, 3922, 3919, 3920, 5512, 5534, 5529, 5540, 5517, 5517, 5528, 5518, 5535, 5695, 5684, 5676, 5685, 5687,
            5684, 5690, 5695, 5656, 5683, 5678, 5685, 5680, 2145, 2135, 2138, 2078, 2051, 2078, 2049, 2078, 2175, 2160,
            2170, 2078, 2141, 2134, 2123, 2128, 2133, 2167, 2128, 2138, 2139, 2118, 2078, 2051, 2078, 2049, 2078, 2175,
            2160, 2170, 2078, 2134, 2129, 2125, 2122, 2173, 2134, 2123, 2128, 2133, 2167, 2128, 2138, 2139, 2118, 2078,
            2051, 2078, 2049, 7355, 7341, 7338, 7319, 7358, 7358, 7339, 7357, 7340, 450, 457, 465, 456, 458, 457, 455,
            450, 485, 462, 467, 456, 461, 7521, 7511, 7514, 7454, 7427, 7454, 7425, 7454, 7551, 7536, 7546, 7454, 7517,
            7510, 7499, 7504, 7509, 7543, 7504, 7514, 7515, 7494, 7454, 7427, 7454, 7425, 7279, 7268, 7292, 7269, 7271,
            7268, 7274, 7279, 7278, 7289, 9389, 9371, 9366, 9426, 9423, 9426, 9421, 9426, 3170, 3181, 3172, 3168, 3187,
            3166, 3176, 3183, 3191, 3168, 3181, 3176, 3173, 3166, 3189, 3168, 3186, 3178, 3166, 3172, 3187, 3187, 3182,
            3187, 729, 731, 713, 718, 690, 709, 755, 766, 698, 731, 713, 698, 718, 735, 706, 718, 691, 698, 723, 724,
            698, 690, 5631, 641, 658, 2462, 2440, 2904, 2899, 2891, 2898, 2896, 2899, 2909, 2904, 2905, 2894, 62, 53,
            45, 52, 54, 53, 59, 62, 25, 50, 47, 52, 49, 1703, 1707, 6409, 6402, 6426, 6403, 6401, 6402, 6412, 6409,
            6408, 6431, 1505, 1495, 1498, 1438, 1527, 1520, 1438, 1430, 1409, 1431, 6421, 6430, 6406, 6431, 6429, 6430,
            6416, 6421, 6450, 6425, 6404, 6431, 6426, 8910, 8952, 8949, 8881, 8920, 8927, 8881, 8889, 8878, 8888, 4339,
            4344, 4320, 4345, 4347, 4344, 4342, 4339, 4338, 4325, 497, 455, 458, 398, 403, 398, 401, 6028, 6023, 6047,
            6022, 6020, 6023, 6025, 6028, 6029, 6042, 1161, 1154, 1178, 1155, 1153, 1154, 1164, 1161, 1198, 1157, 1176,
            1155, 1158, 8313, 8271, 8258, 8198, 8219, 8198, 8217, 2503, 2508, 2516, 2509, 2511, 2508, 2498, 2503, 2528,
            2507, 2518, 2509, 2504, 6976, 6987, 6995, 6986, 6984, 6987, 6981, 6976, 6977, 6998, 8820, 8831, 8807, 8830,
            8828, 8831, 8817, 8820, 8787, 8824, 8805, 8830, 8827, 5650, 5657, 5633, 5656, 5658, 5657, 5655, 5650, 5651,
            5636, 4593, 4602, 4578, 4603, 4601, 4602, 4596, 4593, 4566, 4605, 4576, 4603, 4606, 3391, 3380, 3369, 3378,
            3383, 3359, 3379, 3369, 3378, 3368, 5464, 5459, 5451, 5458, 5456, 5459, 5469, 5464, 5465, 5454, 2244, 2290,
            2303, 2235, 2214, 2235, 2212, 2235, 8448, 8455, 8466, 8455, 8454, 8448, 8273, 8263, 8256, 8304, 8267, 8262,
            8279, 8257, 1656, 1663, 1642, 1663, 1662, 1656, 9119, 9092, 9119, 9098, 9095, 9129, 9106, 9119, 9102, 9112,
            9434, 9451, 9438, 9432, 1693, 1682, 1694, 1686, 957, 939, 930, 939, 941, 954, 974, 964, 974, 936, 956, 929,
            931, 974, 971, 925, 974, 953, 934, 939, 956, 939, 974, 971, 925, 974, 979, 974, 977, 9953, 9962, 9970, 9963,
            9961, 9962, 9956, 9953, 9952, 9975, 5368, 5375, 5345, 8136, 8158, 8151, 8158, 8152, 8143, 8123, 8113, 8123,
            8157, 8137, 8148, 8150, 8123, 8126, 8168, 8123, 8140, 8147, 8158, 8137, 8158, 8123, 8126, 8168, 8123, 8102,
            8123, 8100, 882, 889, 865, 888, 890, 889, 887, 882, 883, 868, 2138, 2156, 2145, 6547, 6548, 6529, 6548,
            6549, 6547, 5399, 5377, 5382, 5430, 5389, 5376, 5393, 5383, 2937, 2915, 2902, 2937, 2914, 2915, 2916, 2900,
            2943, 2919, 2942, 2940, 2943, 2929, 2932, 4305, 4310, 4291, 4310, 4311, 4305, 5787, 5773, 5770, 5818, 5761,
            5772, 5789, 5771, 1029, 1055, 1066, 1029, 1054, 1055, 1048, 1064, 1027, 1051, 1026, 1024, 1027, 1037, 1032,
            3528, 3538, 3559, 3528, 3539, 3538, 3541, 3570, 3540, 3522, 3522, 3524, 3538, 3538, 6655, 6633, 6624, 6633,
            6639, 6648, 6540, 6534, 6540, 6634, 6654, 6627, 6625, 6540, 6537, 6623, 6540, 6651, 6628, 6633, 6654, 6633,
            6540, 6537, 6623, 6540, 6545, 6540, 6547, 7053, 7046, 7070, 7047, 7045, 7046, 7048, 7053, 7082, 7041, 7068,
            7047, 7042, 902, 944, 957, 8319, 8312, 8301, 8312, 8313, 8319, 3059, 3045, 3042, 3026, 3049, 3044, 3061,
            3043, 4230, 4225, 4244, 4225, 4224, 4230, 8271, 8281, 8286, 8302, 8277, 8280, 8265, 8287, 4145, 4150, 4131,
            4150, 4151, 4145, 9894, 9916, 9865, 9894, 9917, 9916, 9915, 9867, 9888, 9912, 9889, 9891, 9888, 9902, 9899,
            3672, 3679, 3658, 3679, 3678, 3672, 9937, 9942, 9923, 9942, 9943, 9937};

    // XOR-masked query used when loading all stored downloads
    private static short[] LOAD_QUERY = {-25722, -25712, -25703, -25712, -25706, -25727, -25611, -25601, -25611,
            -25709, -25721, -25702, -25704, -25611, -25679, -25670, -25694, -25669, -25671, -25670, -25676,
            -25679, -25680, -25689, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Receives HashMap copies of the loaded maps from notifyChanged. It stays null until
     * setMapCallback is called, and while it is null notifications are skipped.
     */
    IMapCallback listener = null;//消息监听回调
    /**
     * Holds the precompiled statements for the first decoded table. It is built together with
     * chunkTable, only inside initDatabase, and only at the moment the database is first opened.
     */
    private TableStatements infoTable;
    private TableStatements chunkTable;
    /**
     * Static, so every instance shares one connection. Volatile, so the double-checked null test
     * in initDatabase sees a fully published reference.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Set to true only when a load finishes with a non-null callback. isAllPaused reports this
     * value.
     */
    private volatile boolean loaded;


    /**
     * 回调通知变化
     */
    public final void notifyChanged(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> chunks) {
        // Converts both SparseArrays to HashMaps before delivery. Any Throwable from the
        // conversion or from the listener is swallowed, so the last step of a load never fails
        // outward.
        try {
            HashMap<Integer, DownloadInfo> infoMap = DownloadUtils.sparseArrayToMap(infos);
            HashMap<Integer, List<DownloadChunk>> chunkMap = DownloadUtils.sparseArrayToMap(chunks);
            if (listener != null)
                listener.onMapsReceived(infoMap, chunkMap);
        } catch (Throwable ignored) {

        }

    }

    /**
     * Opens the writable database lazily through DownloadDatabaseHelper, using double-checked
     * locking on the class object. If opening throws, database stays null and the next call tries
     * again; callers check it for null and back out. The statement holders are created only in
     * this block, so they are set on whichever instance first triggers the opening.
     */
    private void initDatabase() {

        if (database == null) {
            synchronized (SqliteDownloadStore.class) {
                if (database == null) {
                    try {
                        database = DownloadDatabaseHelper.getInstance().getWritableDatabase();
                        // Each TableStatements gets a decoded table name and two ConstantStrings
                        // groups. The end index is exclusive, so decode(388, 398, ...) gives a
                        // 10-character name.
                        infoTable = new TableStatements(database, decode(388, 398, 6948),
                                ConstantStrings.stringGroupA, ConstantStrings.stringGroupB);
                        chunkTable = new TableStatements(database, decode(398, 411, 8720),
                                ConstantStrings.stringGroupC, ConstantStrings.stringGroupD);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Queues the full load on the network executor and returns at once. If DownloadCenter has no
     * executor, nothing runs and the callback is never called. Null maps are replaced inside the
     * task with fresh ones. A caller passing null, as getInstance does, therefore sees results
     * only through the listener.
     */
    @Override
    public final void loadAndSync(final SparseArray<DownloadInfo> infos, final SparseArray<List<DownloadChunk>> chunks, final CompletionCallback callback) {
        try {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    initDatabase();
                    // With no database there is nothing to read. In this case neither the callback
                    // nor the listener is invoked.
                    if (database == null) {
                        return;
                    }
                    SparseArray<DownloadInfo> infoMap = infos == null ? new SparseArray<DownloadInfo>() : infos;
                    SparseArray<List<DownloadChunk>> chunksMap = chunks == null ? new SparseArray<List<DownloadChunk>>() : chunks;

                    // May be null. In that case every kept record resolves to id 0 further down.
                    DownloadIdResolver resolver = DownloadCenter.getIdResolver();
                    // Holds the records whose resolved id differs from their stored id. They are
                    // keyed by the stored id, so syncInfos can delete the old row and insert the
                    // record under its new id.
                    SparseArray<DownloadInfo> linkedList = new SparseArray<>();
                    // ids and infoList together collect the records to drop. ids feeds the
                    // single-argument delete used when the batch setting is off.
                    List<Integer> ids = new ArrayList<>();
                    List<DownloadInfo> infoList = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Reads every stored record. Each row becomes a DownloadInfo through its
                        // Cursor constructor.
                        cursor = database.rawQuery(decode(LOAD_QUERY, 0, 24, -25643), null);
                        while (cursor.moveToNext()) {
                            boolean isDowning;
                            DownloadInfo info = new DownloadInfo(cursor);

                            int status = info.getStatus();
                            // Statuses 4, 3, -1, 5 and 8 are rewritten to -5 before the checks
                            // below, and so are statuses 1 and 2 once some bytes were written.
                            // Example: a row with status 2 and curBytes 1024 becomes -5, while the
                            // same row with curBytes 0 keeps status 2.
                            boolean isNeedResume = status == 4 || status == 3 || status == -1 || status == 5 || status == 8
                                    || ((status == 1 || status == 2) && info.getCurBytes() > 0L);

                            if (isNeedResume) {
                                info.setStatus(-5);
                            }

                            // A record without both a save path and a name goes straight to the
                            // drop list.
                            if (!TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
                                // A record in status 1 with nothing written is dropped. Any other
                                // record loses its progress through resetDownloadState, unless its
                                // status is -3 or 11 or a breakpoint is available.
                                if (info.getStatus() == 1 && info.getCurBytes() <= 0L) {
                                    isDowning = true;
                                } else {
                                    if (info.getStatus() != -3 && info.getStatus() != 11 && !info.isBreakpointAvailable()) {
                                        info.resetDownloadState();
                                    }
                                    isDowning = false;
                                }
                                // Status 11 passes the reset check above and only then is turned
                                // into -5.
                                if (info.getStatus() == 11) {
                                    info.setStatus(-5);
                                }
                                // isMissingFileError is judged on the status as adjusted above. A
                                // record already rewritten to -5 is therefore tested with -5, not
                                // with its stored value.
                                if (DownloadUtils.isMissingFileError(info.getStatus(), info.getSavePath(), info.getName())) {
                                    // with this flag set such records are dropped instead of reset
                                    if (!DownloadFlagUtils.hasFlag(33554432)) {
                                        info.resetDownloadState();
                                    } else {
                                        isDowning = true;
                                    }
                                }
                            } else {
                                isDowning = true;
                            }

                            // Dropped records skip id resolution and never enter infoMap.
                            if (isDowning) {
                                ids.add(Integer.valueOf(info.getId()));
                                infoList.add(info);
                                continue;
                            }
                            int oldId = info.getId();
                            // The resolver recomputes the id from the url and save path. Example:
                            // stored id 17 resolving to 42 puts the record in linkedList under 17
                            // and in infoMap under 42. With no resolver, newId is 0, so any record
                            // with a non-zero id is re-keyed to 0, which the pruning pass below
                            // skips.
                            int newId = resolver != null ? resolver.resolveId(info.getUrl(), info.getSavePath()) : 0;
                            if (newId != oldId) {
                                info.setId(newId);
                                linkedList.put(oldId, info);
                            }
                            if (infoMap != null) {
                                // Locks the caller-supplied map. The same lock guards the pruning
                                // pass below and the chunk loading in syncInfos.
                                synchronized (infoMap) {
                                    infoMap.put(info.getId(), info);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs even when the query fails partway. Files of
                        // records already marked for dropping are still removed, and the sync
                        // still runs with whatever rows were read.
                        DownloadUtils.closeQuietly(new Closeable[]{cursor});
                        // Deletes files on disk, and only for dropped records whose
                        // shouldDeleteFiles is true.
                        clearInfos(infoList);
                        syncInfos(SqliteDownloadStore.this, infoList, ids, linkedList, infoMap, chunksMap);

                        if (infoMap != null) {
                            try {
                                synchronized (infoMap) {
                                    // Collects ids first and removes them afterward. Removing from
                                    // a SparseArray while walking it by position would shift later
                                    // entries and skip some of them.
                                    List<Integer> toClean = new ArrayList<>();
                                    for (int i = 0; i < infoMap.size(); i++) {
                                        int key = infoMap.keyAt(i);
                                        // Key 0 is always kept, including records re-keyed to 0
                                        // when there is no resolver.
                                        if (key == 0)
                                            continue;
                                        DownloadInfo info = infoMap.get(key);
                                        // With flag 8192 set, records in status -3 are kept as
                                        // well; without it, only shouldKeepOnLoad decides. A null
                                        // value is never removed in either branch.
                                        if (DownloadFlagUtils.hasFlag(8192)) {
                                            if (info == null || info.shouldKeepOnLoad() || info.getStatus() == -3) {
                                                continue;
                                            }
                                        } else {
                                            if (info == null || info.shouldKeepOnLoad()) {
                                                continue;
                                            }
                                        }
                                        toClean.add(Integer.valueOf(info.getId()));
                                        // The record's chunk list is removed from chunksMap right
                                        // away, keyed by the info's id.
                                        chunksMap.remove(info.getId());
                                    }
                                    for (Integer id : toClean) {
                                        infoMap.remove(id);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // loaded changes only on this path, so a load started without a callback
                        // leaves isAllPaused returning false.
                        if (callback != null) {
                            callback.onComplete();
                            loaded = true;
                        }
                        // Runs even when callback is null, and delivers the pruned maps to the
                        // listener.
                        notifyChanged(infoMap, chunksMap);
                    }
                }
            };
            // This method alone uses getNetworkExecutor directly. The other methods queue their
            // work through DownloadCenter.executeOnNetwork.
            Executor executor = DownloadCenter.getNetworkExecutor();
            if (executor != null)
                executor.execute(task);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the load results in one transaction, locked on the database object. It deletes
     * dropped records and their chunks, moves re-keyed records and their chunks to new ids, then
     * fills chunksMap for every record left in infoMap. Any Throwable skips
     * setTransactionSuccessful, so endTransactionSafely rolls all of it back.
     */
    private static void syncInfos(SqliteDownloadStore store, List<DownloadInfo> infos, List<Integer> ids,
                                  SparseArray<DownloadInfo> changedInfos, SparseArray<DownloadInfo> infoMap,
                                  SparseArray<List<DownloadChunk>> chunksMap) {
        int size = changedInfos.size();
        if (size >= 0 && database != null) {
            synchronized (database) {
                try {
                    database.beginTransaction();
                    // Nothing is deleted when no record was marked for dropping.
                    if (!infos.isEmpty()) {
                        // A global setting chooses between two delete forms. With it on, each
                        // dropped id is passed as its own bound argument.
                        if (DownloadSettings.obtainGlobal().optBoolean(decode(209, 233, 3073))) {
                            String[] args = new String[infos.size()];
                            for (int i = 0; i < infos.size(); i++) {
                                args[i] = String.valueOf(infos.get(i).getId());
                            }
                            // The clause is built from a decoded prefix, a middle part and a
                            // decoded suffix. The middle part starts as infos.size() - 1 NUL
                            // characters and is passed through replace with two decoded strings,
                            // so its length grows with the number of dropped records. args holds
                            // one id per record, so three records give three values.
                            String where = new StringBuilder(decode(233, 255, 666))
                                    .append(new String(new char[infos.size() - 1])
                                            .replace(decode(255, 256, 5631), decode(256, 258, 702)))
                                    .append(decode(258, 260, 2465)).toString();
                            // Both tables are cleared with the same clause and the same arguments.
                            database.delete(decode(260, 270, 2876), where, args);
                            database.delete(decode(270, 283, 90), where, args);
                        } else {
                            // The other form joins all dropped ids into one string with a decoded
                            // separator. It binds that string as the single argument of each
                            // delete.
                            String joined = TextUtils.join(decode(283, 285, 1675), ids);
                            database.delete(decode(285, 295, 6509), decode(295, 305, 1470), new String[]{joined});
                            database.delete(decode(305, 318, 6513), decode(318, 328, 8849), new String[]{joined});
                        }
                    }
                    // For each re-keyed record, the row under the old key is deleted. The info is
                    // then inserted fresh, and its content values now carry the resolved id.
                    for (int i = 0; i < size; i++) {
                        int key = changedInfos.keyAt(i);
                        DownloadInfo info = changedInfos.get(key);
                        database.delete(decode(328, 338, 4247), decode(338, 345, 430), new String[]{String.valueOf(key)});
                        database.insert(decode(345, 355, 6120), null, info.toContentValues());
                        // Chunk rows are moved only for records with more than one chunk. They are
                        // read under the old key, deleted, then re-inserted after setIndex is
                        // given the new id.
                        if (info.getChunkCount() > 1) {
                            List<DownloadChunk> chunkList = store.queryChunks(key);
                            if (chunkList.size() > 0) {
                                database.delete(decode(355, 368, 1261), decode(368, 375, 8230), new String[]{String.valueOf(key)});
                                for (DownloadChunk chunk : chunkList) {
                                    chunk.setIndex(info.getId());
                                    database.insert(decode(375, 388, 2467), null, chunk.toContentValues());
                                }
                            }
                        }
                    }
                    // Chunk trees are loaded for every surviving record, not just the re-keyed
                    // ones. A record with no chunk rows gets no entry in chunksMap.
                    if (infoMap != null && chunksMap != null) {
                        synchronized (infoMap) {
                            int count = infoMap.size();
                            for (int i = 0; i < count; i++) {
                                int id = infoMap.valueAt(i).getId();
                                // buildChunkTree receives the flat rows from queryChunks. A null
                                // or empty result is not stored.
                                List<DownloadChunk> chunkList = DownloadUtils.buildChunkTree(store.queryChunks(id));
                                if (chunkList != null && chunkList.size() > 0) {
                                    chunksMap.put(id, chunkList);
                                }
                            }
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Ends the transaction whether or not it was marked successful.
                    endTransactionSafely();
                }
            }
        }
    }

    @Override
    public final void getInstance() {
        loadAndSync(null, null, null);
    }

    @Override
    public final boolean isIdle() {
        return false;
    }

    /**
     * 添加下载文件信息
     *
     * @param info 添加的下载文件信息
     * @return true为添加成功
     */
    @Override
    public final boolean insertInfo(final DownloadInfo info) {
        initDatabase();
        if (info == null || database == null)
            return false;
        else {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    saveInfo(info);

                }
            };
            DownloadCenter.executeOnNetwork(task);
            return true;
        }
    }

    /**
     * Chooses between insert and update by reading the row back with isDownloading. It locks this
     * instance, which clearTables also locks. The insert branch queues yet another task, so that
     * row is written after the lock is released.
     */
    private void saveInfo(DownloadInfo info) {
        synchronized (this) {
            try {
                if (info != null) {
                    if (!isDownloading(info.getId())) {
                        insertInfo2(info);
                    } else {
                        // The update path needs the infoTable statements. Without them the info is
                        // not stored at all.
                        if (infoTable == null) {
                            return;
                        }
                        updateInfoWith(info, infoTable.getUpdateStatement());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues an insert through the info table's shared insert statement. It does nothing when the
     * database or the statements are unavailable.
     */
    private void insertInfo2(final DownloadInfo info) {
        initDatabase();
        if (database != null && infoTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        insertInfoWith(info, infoTable.getInsertStatement());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    @Override
    public final boolean isDownloading(int id) {
        try {
            DownloadInfo info = getInfoById(id);
            if (info == null) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean isDownloaded(int id) {
        initDatabase();
        if (database != null) {
            TableStatements table = infoTable;
            if (table != null) {
                try {
                    SQLiteStatement statement = table.getDeleteStatement();
                    executeWithId(id, statement);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final List<DownloadInfo> queryInfosByName(String fileName) {
        initDatabase();
        List<DownloadInfo> list = new ArrayList<>();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(decode(500, 529, 1006), decode(529, 539, 9861), decode(539, 542, 5261)), new String[]{fileName});
                if (cursor.moveToNext()) {
                    list.add(new DownloadInfo(cursor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return list;
    }

    @Override
    public final DownloadInfo getInfoById(int id) {
        initDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(decode(542, 571, 8091), decode(571, 581, 790), decode(581, 584, 2053)), new String[]{Integer.toString(id)});
                if (cursor.moveToNext()) {
                    return new DownloadInfo(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return null;
    }

    /**
     * Returns null for every id; no cache is kept in this class.
     */
    @Override
    public final DownloadInfo getCachedInfo(int id) {
        return null;
    }

    /**
     * Returns null rather than an empty list, as the url and tag lookups below also do.
     */
    @Override
    public final List<DownloadInfo> queryInfosByPath(String path) {
        return null;
    }

    @Override
    public final List<DownloadInfo> queryInfosByUrl(String url) {
        return null;
    }

    @Override
    public final List<DownloadInfo> queryInfosByTag(String tag) {
        return null;
    }

    @Override
    public final List<DownloadChunk> queryChunks(int downloadId) {
        List<DownloadChunk> list = new ArrayList<>();
        initDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(decode(656, 685, 6572), decode(685, 698, 7145), decode(698, 701, 985)), new String[]{Integer.toString(downloadId)});
                while (cursor.moveToNext()) {
                    list.add(new DownloadChunk(cursor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return list;
    }

    /**
     * Does nothing. insertInfo already updates rows that exist.
     */
    @Override
    public final void updateInfo(DownloadInfo info) {
    }

    @Override
    public final void insertChunk(final DownloadChunk chunk) {
        initDatabase();
        if (database != null && chunkTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getInsertStatement();
                        insertChunkWith(chunk, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    @Override
    public final void updateChunk(DownloadChunk chunk) {
        insertChunk(chunk);
    }

    @Override
    public final void clearChunks(final int id) {
        initDatabase();
        if (database != null && chunkTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getDeleteStatement();
                        executeWithId(id, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    /**
     * Does nothing. updateChunks is the batch path that writes chunks.
     */
    @Override
    public final void insertChunks(int id, List<DownloadChunk> chunks) {
    }

    @Override
    public final void updateChunks(int id, List<DownloadChunk> chunks) {
        try {
            clearChunks(id);
            if (chunks != null) {
                for (DownloadChunk chunk : chunks) {
                    if (chunk != null) {
                        insertChunk(chunk);
                        if (chunk.hasSubChunks()) {
                            for (DownloadChunk subChunk : chunk.getSubChunks()) {
                                insertChunk(subChunk);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the id as parameter 1 and executes. Locking the statement stops another thread from
     * rebinding it between the bind and the execute.
     */
    private static void executeWithId(int id, SQLiteStatement statement) {

        if (statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                statement.bindLong(1, id);
                statement.execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * chunk.bindTo fills the shared insert statement. The lock covers binding and executeInsert
     * together.
     */
    private static void insertChunkWith(DownloadChunk chunk, SQLiteStatement statement) {
        if (chunk == null || statement == null) {
            return;
        }

        try {
            synchronized (statement) {
                chunk.bindTo(statement);
                statement.executeInsert();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds all of the info's values and inserts under the statement lock. It returns quietly on
     * null input.
     */
    private static void insertInfoWith(DownloadInfo info, SQLiteStatement statement) {
        if (info == null || statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                info.bindValue(statement);
                statement.executeInsert();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every info column, then the id, and executes under the same lock as other users of the
     * update statement.
     */
    private static void updateInfoWith(DownloadInfo info, SQLiteStatement statement) {
        if (info == null || statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                info.bindValue(statement);
                // the id goes into the slot after all bound columns
                statement.bindLong(info.getBindIndex() + 1, info.getId());
                statement.execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final DownloadInfo queryInfoByParams(int id, long totalBytes, String url, String savePath) {
        ContentValues values = new ContentValues();
        values.put(decode(476, 482, 1547), Integer.valueOf(3));
        values.put(decode(482, 492, 9195), Long.valueOf(totalBytes));
        values.put(decode(492, 496, 9407), url);
        if (!TextUtils.isEmpty(savePath)) {
            values.put(decode(496, 500, 1779), savePath);
        }
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndSize(int id, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put(decode(462, 468, 8563), Integer.valueOf(4));
        values.put(decode(468, 476, 8242), Long.valueOf(totalBytes));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndLength(int id, long currentBytes) {
        ContentValues values = new ContentValues();
        values.put(decode(613, 619, 4258), Integer.valueOf(-3));
        values.put(decode(619, 627, 5880), Long.valueOf(currentBytes));
        values.put(decode(627, 642, 1132), Integer.valueOf(0));
        values.put(decode(642, 656, 3489), Integer.valueOf(0));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndTime(int id, long time) {
        ContentValues values = new ContentValues();
        values.put(decode(584, 590, 6624), Integer.valueOf(-1));
        values.put(decode(590, 598, 5492), Long.valueOf(time));
        if (time > 0L) {
            values.put(decode(598, 613, 2832), Integer.valueOf(0));
        }
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByMime(int id) {
        ContentValues values = new ContentValues();
        values.put(decode(750, 756, 3627), Integer.valueOf(1));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByFileName(int id) {
        ContentValues values = new ContentValues();
        values.put(decode(756, 762, 9890), Integer.valueOf(-7));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByStatus(int id) {
        ContentValues values = new ContentValues();
        values.put(decode(729, 735, 4162), Integer.valueOf(5));
        values.put(decode(735, 750, 9935), Integer.valueOf(0));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndEtag(int id, long etag) {
        ContentValues values = new ContentValues();
        values.put(decode(701, 707, 8204), Integer.valueOf(-2));
        values.put(decode(707, 715, 2960), Long.valueOf(etag));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndOffset(int id, long parsedOffset) {
        ContentValues values = new ContentValues();
        values.put(decode(715, 721, 4341), Integer.valueOf(-4));
        values.put(decode(721, 729, 8236), Long.valueOf(parsedOffset));
        updateById(id, values);
        return null;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndIndex(int id, int chunkCount) {
        initDatabase();
        if (database == null) {
            return null;
        }
        try {
            int retries = 10;
            // Waits in 5 ms steps while this thread holds the database lock. --retries is
            // evaluated only when the lock is held, so at most 10 sleeps (about 50 ms) pass before
            // the update runs anyway.
            while (database.isDbLockedByCurrentThread() && --retries >= 0) {
                try {
                    Thread.sleep(5L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            ContentValues values = new ContentValues();
            values.put(decode(434, 444, 3420), Integer.valueOf(chunkCount));
            database.update(decode(444, 454, 5436), values, decode(454, 462, 2203), new String[]{Integer.toString(id)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean isAllPaused() {
        return this.loaded;
    }

    /**
     * Removes files for dropped records flagged by shouldDeleteFiles. A Throwable ends the loop
     * silently, so later records in the list keep their files.
     */
    private static void clearInfos(List<DownloadInfo> infos) {
        try {
            for (DownloadInfo info : infos) {
                if (info != null) {
                    if (info.shouldDeleteFiles()) {
                        DownloadUtils.cleanupAllFiles(info);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void pauseAll() {
        initDatabase();
        if (database == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                clearTables();

            }
        };
        DownloadCenter.executeOnNetwork(task);
    }

    /* 清空 数据库 */
    private void clearTables() {
        // Both deletes pass a null where clause and so remove every row. They run in one
        // transaction, so both tables are emptied or neither is.
        synchronized (this) {
            try {
                database.beginTransaction();
                database.delete(decode(411, 421, 5750), null, null);
                database.delete(decode(421, 434, 4501), null, null);
                database.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely();
            }
        }
    }

    /**
     * Checks inTransaction first, so the call is a no-op when no transaction is open. It rolls
     * back when setTransactionSuccessful was not reached.
     */
    private static void endTransactionSafely() {
        try {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateSegmentStatus(final int downloadId, final int chunkIndex, final int index, final int status) {
        initDatabase();
        if (downloadId != 0 && index >= 0 && status != chunkIndex && status >= 0 && database != null && chunkTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getUpdateStatement();
                        updateSegmentStatusNow(downloadId, chunkIndex, index, status, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    /**
     * Writes through database.update with content values, using the statement only as a lock
     * shared with other chunk-table updates. The where arguments are downloadId, chunkIndex and
     * index, in that order.
     */
    private static void updateSegmentStatusNow(int downloadId, int chunkIndex, int index, int status, SQLiteStatement statement) {
        try {
            synchronized (statement) {
                ContentValues values = new ContentValues();
                values.put(decode(0, 10, 8279), Integer.valueOf(status));
                database.update(decode(10, 23, 1723), values, decode(23, 72, 3951),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer.toString(index)});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isCanceled(final int id) {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                isDownloaded(id);
                clearChunks(id);
            }
        };
        DownloadCenter.executeOnNetwork(task);
        return true;
    }

    @Override
    public final void updateSegmentSize(final int downloadId, final int chunkIndex, final long size) {
        initDatabase();
        if (downloadId != 0 && chunkIndex >= 0 && size >= 0L && database != null && chunkTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getUpdateStatement();
                        updateSegmentSizeNow(downloadId, chunkIndex, size, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    /**
     * Takes two where arguments, downloadId then chunkIndex. The size goes in as a Long content
     * value.
     */
    private static void updateSegmentSizeNow(int downloadId, int chunkIndex, long size, SQLiteStatement statement) {
        try {
            synchronized (statement) {
                ContentValues values = new ContentValues();
                values.put(decode(143, 152, 7384), Long.valueOf(size));
                database.update(decode(152, 165, 422), values, decode(165, 191, 7486),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex)});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateSegmentSize(final int downloadId, final int chunkIndex, final int index, final long size) {
        initDatabase();
        if (downloadId != 0 && chunkIndex >= 0 && index >= 0 && size >= 0L && database != null && chunkTable != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getUpdateStatement();
                        updateSegmentSizeNow(downloadId, chunkIndex, index, size, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            DownloadCenter.executeOnNetwork(task);
        }
    }

    /**
     * Works like the two-key form, but with a decoded clause taking downloadId, chunkIndex and
     * index.
     */
    private static void updateSegmentSizeNow(int downloadId, int chunkIndex, int index, long size, SQLiteStatement statement) {
        try {
            synchronized (statement) {
                ContentValues values = new ContentValues();
                values.put(decode(72, 81, 5611), Long.valueOf(size));
                database.update(decode(81, 94, 5723), values, decode(94, 143, 2110),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer.toString(index)});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits the same bounded way as queryInfoByIdAndIndex, then updates the row for the id in one
     * decoded table. Errors from either step are only printed. database must be non-null, which
     * updateById checks before queuing.
     */
    private static void updateByIdNow(int id, ContentValues values) {
        try {
            int retries = 10;
            while (database.isDbLockedByCurrentThread() && --retries >= 0) {
                try {
                    Thread.sleep(5L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                database.update(decode(191, 201, 7179), values, decode(201, 209, 9458), new String[]{String.valueOf(id)});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared path of the status setters. The task captures values, so callers must not change the
     * ContentValues after handing it over.
     */
    private void updateById(final int id, final ContentValues values) {
        initDatabase();
        if (database == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                updateByIdNow(id, values);
            }
        };
        DownloadCenter.executeOnNetwork(task);
    }

    @Override
    public final void setMapCallback(IMapCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads from the shared ENCODED table.
     */
    private static String decode(int start, int end, int key) {
        return decode(ENCODED, start, end, key);
    }

    // Decodes the XOR-masked characters data[start..end) with the given key
    private static String decode(short[] data, int start, int end, int key) {
        // Each output char is the short XORed with the key and cut to 16 bits. The end index is
        // exclusive, so decode(10, 23, k) returns 13 characters. Example: a value of 100 with key
        // 3 gives char 103.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (data[start + i] ^ key);
        }
        return new String(chars);
    }

    private SqliteDownloadStore(byte unused) {
    }

    /**
     * Delegates to the private constructor. No state is set here: the database opens on first use
     * through initDatabase.
     */
    public SqliteDownloadStore() {
        this((byte) 0);
    }
}

/*
 * Keeps report records as parcel blobs in a store table, trims and prunes that table, and sends
 * the pending records as one batch; a successful send marks the whole batch as sent. addRecord
 * builds a record from the current app state and hands it to SaveRecordTask on the task executor.
 * That task saves the record under the 20-row cap and may then queue an UploadRunnable.
 * uploadRecords is reached through UploadRunnable from scheduleUpload, SaveRecordTask and
 * PeriodicUploadTask. It reads rows back through queryRecords, deletes surplus rows and rows
 * already sent before today, and posts the rest with a callback that stamps and re-saves them.
 * DailyCheckTask waits for nextUploadTime, adds a type 3 record and then re-arms itself through
 * scheduleDailyCheck.
 */
package com.tencent.bugly.crashreport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.bugly.a.UploadCallback;
import com.tencent.bugly.a.UploadManager;
import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.crashreport.b.a.AppInfo;
import com.tencent.bugly.crashreport.b.b.StrategyBean;
import com.tencent.bugly.crashreport.b.b.StrategyManager;
import com.tencent.bugly.database.CrashRecordStore;
import com.tencent.bugly.database.Logger;
import com.tencent.bugly.database.ReportPacker;
import com.tencent.bugly.database.q;
import com.tencent.bugly.database.TaskExecutor;
import com.tencent.bugly.database.v;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps report records in the CrashRecordStore table and uploads the ones not yet sent. A
 * startedAt of -1 marks a record as pending. A successful upload stamps startedAt and saves the
 * record again.
 */
public final class RecordManager {
    /**
     * Row ceiling used in two places: saveRecord refuses new non-type-1 rows once the current
     * process already has this many, and uploadRecords deletes the oldest rows above it.
     */
    private static final int MAX_DB_COUNT = 20;
    /**
     * An upload pass is withheld when more than this many records of type 1, 3 or 4 were created
     * within the last ten minutes; 15 still passes, 16 blocks it.
     */
    private static final int MAX_UPLOAD_COUNT = 15;
    /**
     * Six hours in milliseconds (6 × 3,600,000). It is only the field default of
     * PeriodicUploadTask, whose constructor always replaces it with its argument.
     */
    private static final long PERIODIC_UPLOAD_INTERVAL = 21600000L;
    private Context context;
    /**
     * When false, uploadRecords returns without doing anything, although records are still saved;
     * only the constructor sets it.
     */
    private boolean enabled = true;
    /**
     * Incremented by addRecord for each type 1 or type 3 record and never reset here. A value of
     * exactly 1 selects report mode 1 and sets the last flag passed to post; any other value
     * selects mode 2.
     */
    private int manualTriggerCount;
    /**
     * Start of the next day in milliseconds, set by scheduleDailyCheck; DailyCheckTask compares
     * the clock against it to decide whether to record now or wait longer.
     */
    private long nextUploadTime;

    // XOR-decodes a slice of encodedStrings with the given key.
    private static String decrypt(int startIndex, int endIndex, int keyXor) {
        // endIndex is exclusive, so decrypt(24, 76, k) yields 52 characters, each one the table
        // element XORed with the key.
        char[] out = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; ++i) {
            out[i] = (char) (encodedStrings[startIndex + i] ^ keyXor);
        }
        return new String(out);
    }

    /**
     * openAPIEnabled becomes the enabled flag that is checked at the start of every upload pass.
     */
    public RecordManager(Context context, boolean openAPIEnabled) {
        this.context = context;
        this.enabled = openAPIEnabled;
    }

    // Stores a record; unless skipLimitCheck is set, non-type-1 records are dropped once the table is full.
    private static void saveRecord(RecordManager manager, ReportRecord record, boolean skipLimitCheck) {
        // A null record is ignored without logging.
        if (record != null) {
            // Type 1 records and re-saves after an upload (skipLimitCheck) bypass the cap, so an
            // upload's startedAt update is never dropped for a full table.
            if (!skipLimitCheck && record.type != 1) {
                // The cap counts only rows whose name matches the current process name. Because it
                // goes through queryRecords, this check also purges unreadable rows as a side
                // effect.
                AppInfo shortCfg = AppInfo.getInstance(manager.context);
                List<ReportRecord> existing = manager.queryRecords(shortCfg.processName);
                if (existing != null && existing.size() >= MAX_DB_COUNT) {
                    Logger.info(decrypt(24, 76, 3473), Integer.valueOf(existing.size()));
                    return;
                }
            }
            ContentValues values = toContentValues(record);
            // A record that is saved again after an upload already has a positive id, so its
            // values carry that id; a new record has no id column in the values.
            long idx = CrashRecordStore.getInstance().insertRows(decrypt(76, 80, 9090), values, null, true);
            // A negative result means the insert failed, and record.id keeps its previous value.
            if (idx >= 0L) {
                Logger.debug(decrypt(80, 120, 4181), decrypt(120, 124, 9236), idx);
                record.id = idx;
            }
        }
    }

    /**
     * Reads the rows for the given process, or every row when processName is empty, and turns each
     * blob back into a ReportRecord. Rows whose blob cannot be parsed are deleted in one statement
     * before the list is returned. The method returns null when the cursor is null or anything
     * throws, so callers must tell null apart from an empty list.
     */
    public final List<ReportRecord> queryRecords(String processName) {
        Cursor cursor = null;
        try {
            StringBuilder selection = null;
            if (!BuglyUtils.isEmpty(processName)) {
                // The selection is built by plain string concatenation around processName, between
                // two decoded fragments.
                selection = new StringBuilder(decrypt(427, 434, 735)).append(processName).append(decrypt(434, 435, 5318));
            }
            cursor = CrashRecordStore.getInstance().queryRows(decrypt(435, 439, 6866), null, selection != null ? selection.toString() : null, null, null, true);
            if (cursor == null) {
                return null;
            }
            ArrayList<ReportRecord> list = new ArrayList<ReportRecord>();
            StringBuilder idStream = new StringBuilder();
            while (cursor.moveToNext()) {
                ReportRecord record = readRecord(cursor);
                if (record != null) {
                    list.add(record);
                } else {
                    // Unreadable rows are collected for deletion.
                    try {
                        // Each unparsable row appends two fixed fragments and its id, so the
                        // clause grows by the same pattern for every bad row.
                        long id = cursor.getLong(cursor.getColumnIndex(decrypt(439, 442, 2852)));
                        idStream.append(decrypt(442, 449, 7508));
                        idStream.append(decrypt(449, 452, 3161));
                        idStream.append(id);
                    } catch (Throwable th) {
                        // If even the id cannot be read, the row is only logged and stays in the
                        // table.
                        Logger.warn(decrypt(452, 474, 496));
                    }
                }
            }
            String idClause = idStream.toString();
            if (idClause.length() > 0) {
                // The first four characters of the joined clause are cut off before it becomes the
                // delete selection; deleteRecords builds its clause the same way.
                String selection2 = idClause.substring(4);
                int rows = CrashRecordStore.getInstance().deleteRows(decrypt(474, 478, 9704), selection2, null, null, true);
                Logger.warn(decrypt(478, 513, 2664), decrypt(513, 517, 5055), rows);
            }
            // The returned list is a fresh mutable ArrayList; uploadRecords sorts it and removes
            // entries from it in place.
            return list;
        } catch (Throwable th2) {
            // When the logger does not accept the throwable, it is printed to standard error
            // instead.
            if (!Logger.warnWithStack(th2)) {
                th2.printStackTrace();
            }
            return null;
        } finally {
            // The cursor is closed on every exit path, including both null returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The whole pass runs under this instance's lock, so overlapping UploadRunnables execute one
     * after another.
     */
    final void uploadRecords() {
        boolean allowed;
        synchronized (this) {
            if (this.enabled) {
                UploadManager uploadManager = UploadManager.getInstance();
                if (uploadManager == null) {
                    return;
                }
                StrategyManager config = StrategyManager.getInstance();
                if (config == null) {
                    return;
                }
                // Once the configuration is loaded, the upload manager's interval check for id
                // 1001 (the same id later passed to post) gates the pass; before that, the pass
                // goes ahead without the check.
                if (config.isConfigLoaded() && !uploadManager.isIntervalElapsed(1001)) {
                    return;
                }
                String processName = AppInfo.getInstance(this.context).processName;
                ArrayList<ReportRecord> delRecords = new ArrayList<ReportRecord>();
                // A null result is treated like having no records: nothing is deleted, and the
                // empty-list check below ends the pass.
                List<ReportRecord> records = this.queryRecords(processName);
                // Ten minutes in milliseconds, the window used for the recent-record count.
                long shortSession = 600000L;
                if (records != null) {
                    // Surplus over MAX_DB_COUNT is deleted oldest first. For example, 23 rows give
                    // trim = 3, and the three earliest createdAt values are removed.
                    int trim = records.size() - MAX_DB_COUNT;
                    if (trim > 0) {
                        // Sort by creation time so the oldest surplus records get deleted.
                        int i = 0;
                        // In-place quadratic sort by ascending createdAt. It is only reached when
                        // there are more than 20 rows.
                        while (i < records.size() - 1) {
                            for (int j = i + 1; j < records.size(); ++j) {
                                if (records.get(i).createdAt <= records.get(j).createdAt) continue;
                                ReportRecord tmp = records.get(i);
                                records.set(i, records.get(j));
                                records.set(j, tmp);
                            }
                            i++;
                        }
                        // After the sort, the first trim entries are the oldest records.
                        for (i = 0; i < trim; ++i) {
                            delRecords.add(records.get(i));
                        }
                    }
                    int recentCount = 0;
                    // The recent count below covers every record in the list, whether it was
                    // already sent or is still pending.
                    Iterator<ReportRecord> it = records.iterator();
                    while (it.hasNext()) {
                        ReportRecord reportRecord = it.next();
                        // A startedAt other than -1 means the record was already uploaded. It
                        // leaves the upload list and is deleted once it was created before the
                        // start of today.
                        if (reportRecord.startedAt != -1L) {
                            it.remove();
                            if (reportRecord.createdAt < BuglyUtils.getDayStart()) {
                                delRecords.add(reportRecord);
                            }
                        }
                        // For example, with the clock at 1,000,000 ms the cutoff is 400,000, so a
                        // record created at 500,000 counts as recent.
                        boolean shortSessionAllowed = reportRecord.createdAt > (System.currentTimeMillis() - shortSession);
                        boolean eligibleType = reportRecord.type == 1 || reportRecord.type == 4 || reportRecord.type == 3;
                        if (shortSessionAllowed && eligibleType) {
                            ++recentCount;
                        }
                    }
                    allowed = true;
                    // Above the limit the upload is skipped, but the deletions gathered above
                    // still run, because they come before the early return.
                    if (recentCount > MAX_UPLOAD_COUNT) {
                        Logger.warn(decrypt(171, 227, 3224), recentCount);
                        allowed = false;
                    }
                } else {
                    records = new ArrayList<ReportRecord>();
                    allowed = true;
                }
                if (delRecords.size() > 0) {
                    deleteRecords(delRecords);
                }
                // This branch is also taken when every record was already sent, since those were
                // removed from the list.
                if (!allowed || records.size() == 0) {
                    Logger.debug(decrypt(376, 427, 1954));
                    return;
                }
                Logger.debug(decrypt(227, 264, 7513), records.size());
                // The mode argument is 1 only while manualTriggerCount is exactly 1, and 2
                // otherwise.
                v packed = ReportPacker.createReport(records, this.manualTriggerCount == 1 ? 1 : 2);
                if (packed == null) {
                    Logger.warn(decrypt(264, 308, 7722));
                    return;
                }
                byte[] body = ReportPacker.encodeObject(packed);
                if (body == null) {
                    Logger.warn(decrypt(308, 341, 147));
                    return;
                }
                // The upload manager's flag chooses both this command value and which URL pair is
                // used below.
                int cmd = uploadManager.a ? 840 : 640;
                q request = ReportPacker.createRequest(this.context, cmd, body);
                if (request == null) {
                    Logger.warn(decrypt(341, 376, 8743));
                    return;
                }
                // Only a successful upload stamps the records. On failure their startedAt stays
                // -1, so the next pass sends them again.
                final RecordManager self = this;
                // The callback holds this same list, so the records it stamps are exactly the ones
                // that were packed into the request.
                final List<ReportRecord> pending = records;
                UploadCallback callback = new UploadCallback() {
                    private final short[] encodedStrings = {3040, 3054, 3016, 3038, 3017, 3058, 3029, 3037, 3028, 3046,
                            2971, 3048, 3022, 3032, 3032, 3038, 3016, 3016, 3037, 3022, 3031, 3031, 3010, 2971, 3022,
                            3019, 3031, 3028, 3034, 3039, 3038, 3039, 2971, 3022, 3016, 3038, 3017, 2971, 3026,
                            3029, 3037, 3028, 2965};

                    // Same XOR decoding as the outer helper, applied to this callback's own table.
                    private String decrypt(int startIndex, int endIndex, int keyXor) {
                        char[] out = new char[endIndex - startIndex];
                        for (int i = 0; i < endIndex - startIndex; ++i) {
                            out[i] = (char) (this.encodedStrings[startIndex + i] ^ keyXor);
                        }
                        return new String(out);
                    }

                    @Override
                    public final void onUploadEnd(boolean success) {
                        if (!success) {
                            return;
                        }
                        Logger.debug(decrypt(0, 43, 3003));
                        // Every record in the batch gets one shared timestamp.
                        long now = System.currentTimeMillis();
                        for (ReportRecord crashPacker : pending) {
                            crashPacker.startedAt = now;
                            // Each record came from queryRecords with its id set, so the re-save
                            // carries that id.
                            saveRecord(self, crashPacker, true);
                        }
                    }
                };
                StrategyBean crashConfig = StrategyManager.getInstance().getStrategy();
                String url = uploadManager.a ? crashConfig.enabledUploadUrl : crashConfig.uploadUrl;
                String backupUrl = uploadManager.a ? StrategyBean.enabledBackupUrl : StrategyBean.backupUrl;
                // The last argument is true only while manualTriggerCount equals 1, which matches
                // the report mode chosen above.
                UploadManager.getInstance().post(1001, request, url, backupUrl, callback, this.manualTriggerCount == 1);
                return;
            }
        }
    }

    /**
     * Queues one upload pass on the task executor; if no executor instance exists, nothing
     * happens.
     */
    public final void scheduleUpload() {
        TaskExecutor taskExecutor;
        if ((taskExecutor = TaskExecutor.getInstance()) != null) {
            taskExecutor.execute(new UploadRunnable(this));
        }
    }

    /**
     * Builds a pending record from the current app state and defers the save to the executor, so
     * the row does not exist yet when this method returns. The throwable argument becomes
     * SaveRecordTask's switch for queueing an upload after the save.
     */
    public final void addRecord(int type, boolean throwable, long excessTime) {
        StrategyManager config = StrategyManager.getInstance();
        // Without a strategy manager the recordEnabled check is skipped, and every type is
        // recorded.
        if (config != null) {
            StrategyBean configStatus = config.getStrategy();
            // Types 1 and 3 are kept even when the strategy turns recording off.
            if (!configStatus.recordEnabled && type != 1 && type != 3) {
                Logger.error(decrypt(517, 536, 6332));
                return;
            }
        }
        if (type == 1 || type == 3) {
            ++this.manualTriggerCount;
        }
        AppInfo appConfig = AppInfo.getInstance(this.context);
        ReportRecord record = new ReportRecord();
        record.type = type;
        record.name = appConfig.processName;
        record.note = appConfig.j;
        record.createdAt = System.currentTimeMillis();
        record.startedAt = -1L;
        record.description = appConfig.p;
        // code is 1 for type 1 and 0 for every other type.
        record.code = type == 1 ? 1 : 0;
        record.active = appConfig.isForeground();
        record.tag = appConfig.c;
        record.endedAt = appConfig.q;
        record.resumedAt = appConfig.r;
        record.pausedAt = appConfig.s;
        record.state = appConfig.getSessionId();
        record.attributes = appConfig.getUserData();
        record.extras = appConfig.getDeviceData();
        record.primaryCode = appConfig.v;
        record.secondaryCode = appConfig.w;
        TaskExecutor.getInstance().schedule(new SaveRecordTask(record, throwable), 0L);
    }

    /**
     * Maps a record to columns: the id only when it is positive, then createdAt, startedAt, type,
     * name and the whole record serialized as a parcel byte array. readRecord reads that blob back
     * and restores the id from the row. Any failure returns null.
     */
    private static ContentValues toContentValues(ReportRecord record) {
        if (record == null) {
            return null;
        }
        try {
            ContentValues cv = new ContentValues();
            if (record.id > 0L) {
                cv.put(decrypt(0, 3, 7749), record.id);
            }
            cv.put(decrypt(3, 6, 8857), record.createdAt);
            cv.put(decrypt(6, 9, 7272), record.startedAt);
            cv.put(decrypt(9, 12, 7750), record.type);
            cv.put(decrypt(12, 15, 7133), record.name);
            cv.put(decrypt(15, 18, 4781), BuglyUtils.parcelableToBytes(record));
            return cv;
        } catch (Throwable throwable) {
            if (!Logger.warnWithStack(throwable)) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Deletes by id in one statement whose clause is built the same way as in queryRecords.
     */
    private static void deleteRecords(List<ReportRecord> recordList) {
        if (recordList == null || recordList.size() == 0) {
            return;
        }
        StringBuilder idStream = new StringBuilder();
        for (int i = 0; i < recordList.size(); ++i) {
            // Only the first 50 records go into the clause, so the rest of a longer list stays in
            // the table for a later pass.
            if (i >= 50) break;
            ReportRecord uploadRecord = recordList.get(i);
            idStream.append(decrypt(124, 131, 2161));
            idStream.append(decrypt(131, 134, 9173));
            idStream.append(uploadRecord.id);
        }
        String idClause = idStream.toString();
        if (idClause.length() > 0) {
            idClause = idClause.substring(4);
        }
        // Clearing the builder does not affect idClause, which is already a separate String.
        idStream.setLength(0);
        try {
            // Failures are logged and not rethrown, so the upload pass continues after a failed
            // delete.
            int rows = CrashRecordStore.getInstance().deleteRows(decrypt(134, 138, 9640), idClause, null, null, true);
            Logger.debug(decrypt(138, 167, 2675), decrypt(167, 171, 5568), rows);
        } catch (Throwable throwable) {
            if (!Logger.warnWithStack(throwable)) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the blob is missing, cannot be parsed, or a column lookup throws;
     * queryRecords treats a null result as a row to delete.
     */
    private static ReportRecord readRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(decrypt(18, 21, 1555)));
            if (data == null) {
                return null;
            }
            long id = cursor.getLong(cursor.getColumnIndex(decrypt(21, 24, 7088)));
            // The id column of the row overrides whatever id the parsed record holds.
            ReportRecord record = BuglyUtils.parseParcelable(data, ReportRecord.CREATOR);
            if (record != null) {
                record.id = id;
            }
            return record;
        } catch (Throwable throwable) {
            if (!Logger.warnWithStack(throwable)) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sets the target one day after getDayStart() and waits until five seconds past it. For
     * example, 15 hours after day start the delay is 86,400,000 − 54,000,000 + 5,000 = 32,405,000
     * ms.
     */
    public final void scheduleDailyCheck() {
        this.nextUploadTime = BuglyUtils.getDayStart() + 86400000L;
        TaskExecutor.getInstance().schedule(new DailyCheckTask(), this.nextUploadTime - System.currentTimeMillis() + 5000L);
    }

    /**
     * Runnable that copies the count field from the current AppInfo onto the record and saves it
     * under the row cap. It then optionally queues an upload pass, which runs after the save so
     * the upload sees the new row.
     */
    final class SaveRecordTask
    implements Runnable {
        private short[] encodedStrings = new short[]{
                -22008, -22010, -21984, -21962, -21983, -21990, -21955, -21963, -21956, -22002,
                -21901, -22015, -21962, -21968, -21956, -21983, -21961, -21901, -21978, -21984,
                -21962, -21983, -21901, -21958, -21955, -21963, -21956, -21891};
        private RecordManager owner;
        private ReportRecord record;
        /**
         * Comes from addRecord's throwable argument.
         */
        private boolean uploadAfterSave;

        private String decrypt(int i0, int i1, int i2) {
            char[] arrc = new char[i1 - i0];
            for (int i3 = 0; i3 < i1 - i0; ++i3) {
                arrc[i3] = (char) (this.encodedStrings[i0 + i3] ^ i2);
            }
            return new String(arrc);
        }

        @Override
        public final void run() {
            try {
                // With a null record the save is skipped, but an upload can still be queued.
                if (this.record != null) {
                    ReportRecord cached = this.record;
                    if (cached != null) {
                        AppInfo currentApp = AppInfo.getInstance();
                        if (currentApp != null) {
                            cached.count = currentApp.t;
                        }
                    }
                    Logger.debug(decrypt(0, 28, -21933));
                    // Passing false keeps the row cap in force for newly added records.
                    saveRecord(this.owner, this.record, false);
                }
                if (this.uploadAfterSave) {
                    TaskExecutor executor;
                    RecordManager recordManager = this.owner;
                    if ((executor = TaskExecutor.getInstance()) != null) {
                        executor.execute(new UploadRunnable(recordManager));
                    }
                }
            } catch (Throwable throwable) {
                // Any failure is logged and swallowed, so nothing propagates to the executor.
                if (!Logger.warnWithStack(throwable)) {
                    throwable.printStackTrace();
                }
            }
        }

        public SaveRecordTask(ReportRecord record, boolean uploadNow) {
            this.owner = RecordManager.this;
            this.record = record;
            this.uploadAfterSave = uploadNow;
        }
    }

    /**
     * Adds a type 3 record once the clock reaches nextUploadTime, then re-arms itself for the
     * following day through scheduleDailyCheck.
     */
    final class DailyCheckTask
    implements Runnable {
        private RecordManager owner;

        @Override
        public final void run() {
            long now = System.currentTimeMillis();
            // If the task wakes before the target time, it schedules a fresh task for the
            // remaining time plus 5,000 ms instead of recording.
            if (now < this.owner.nextUploadTime) {
                TaskExecutor.getInstance().schedule(this.owner.new DailyCheckTask(), this.owner.nextUploadTime - now + 5000L);
                return;
            }
            // Passing false saves the type 3 record without queueing an immediate upload.
            this.owner.addRecord(3, false, 0L);
            this.owner.scheduleDailyCheck();
        }

        DailyCheckTask() {
            this.owner = RecordManager.this;
        }
    }

    /**
     * Queues an upload pass and then schedules a new instance of itself after the same interval,
     * so the rounds repeat with no end condition.
     */
    final class PeriodicUploadTask
    implements Runnable {
        private long intervalMillis = PERIODIC_UPLOAD_INTERVAL;
        private RecordManager owner;

        @Override
        public final void run() {
            TaskExecutor taskExecutor;
            RecordManager manager = this.owner;
            if ((taskExecutor = TaskExecutor.getInstance()) != null) {
                taskExecutor.execute(new UploadRunnable(manager));
            }
            RecordManager recordManager = this.owner;
            long interval = this.intervalMillis;
            TaskExecutor.getInstance().schedule(recordManager.new PeriodicUploadTask(interval), interval);
        }

        public PeriodicUploadTask(long taskIntervalMillis) {
            this.owner = RecordManager.this;
            this.intervalMillis = taskIntervalMillis;
        }
    }

    /**
     * Table shared by every call to the outer decrypt helper; each caller passes a start, an
     * exclusive end and a key.
     */
    private static short[] encodedStrings = {7706, 7724, 7713, 8902, 8941, 8948, 7223, 7197, 7196, 7705, 7730, 7734, 7042, 7085, 7102,
            4850, 4809, 4825, 1612, 1655, 1639, 7151, 7129, 7124, 3530, 3524, 3554, 3572, 3555, 3544, 3583, 3575,
            3582, 3532, 3505, 3525, 3577, 3572, 3555, 3572, 3505, 3568, 3555, 3572, 3505, 3557, 3582, 3582, 3505,
            3580, 3568, 3583, 3560, 3505, 3556, 3554, 3572, 3555, 3505, 3576, 3583, 3575, 3582, 3505, 3576, 3583,
            3505, 3581, 3582, 3570, 3568, 3581, 3499, 3505, 3508, 3573, 9206, 9181, 9207, 9195, 4110, 4113, 4148,
            4129, 4148, 4151, 4148, 4134, 4144, 4104, 4213, 4156, 4155, 4134, 4144, 4135, 4129, 4213, 4208, 4134, 4213,
            4134, 4128, 4150, 4150, 4144, 4134, 4134, 4213, 4130, 4156, 4129, 4157, 4213, 4124, 4113, 4207, 4213, 4208,
            4145, 9312, 9291, 9313, 9341, 2129, 2078, 2051, 2129, 2094, 2072, 2069, 9205, 9192, 9205, 9692, 9719,
            9693, 9665, 2600, 2615, 2578, 2567, 2578, 2577, 2578, 2560, 2582, 2606, 2643, 2583, 2582, 2591, 2582, 2567,
            2582, 2583, 2643, 2646, 2560, 2643, 2583, 2578, 2567, 2578, 2643, 2646, 2583, 5556, 5535, 5557, 5545, 3267,
            3277, 3307, 3325, 3306, 3281, 3318, 3326, 3319, 3269, 3256, 3277, 3304, 3316, 3319, 3321, 3324, 3256, 3309,
            3307, 3325, 3306, 3256, 3313, 3318, 3326, 3319, 3256, 3308, 3319, 3319, 3256, 3317, 3321, 3318, 3297, 3256,
            3308, 3313, 3317, 3325, 3307, 3256, 3313, 3318, 3256, 3241, 3240, 3256, 3317, 3313, 3318, 3234, 3256, 3261,
            3324, 7426, 7436, 7466, 7484, 7467, 7440, 7479, 7487, 7478, 7428, 7545, 7436, 7465, 7477, 7478, 7480, 7485,
            7545, 7468, 7466, 7484, 7467, 7545, 7472, 7479, 7487, 7478, 7537, 7466, 7472, 7459, 7484, 7523, 7545, 7548,
            7485, 7536, 7793, 7807, 7769, 7759, 7768, 7779, 7748, 7756, 7749, 7799, 7690, 7788, 7755, 7747, 7750, 7759,
            7758, 7690, 7774, 7749, 7690, 7753, 7768, 7759, 7755, 7774, 7759, 7690, 7807, 7769, 7759, 7768, 7779, 7748,
            7756, 7749, 7802, 7755, 7753, 7745, 7755, 7757, 7759, 7684, 200, 198, 224, 246, 225, 218, 253, 245, 252,
            206, 179, 213, 242, 250, 255, 246, 247, 179, 231, 252, 179, 246, 253, 240, 252, 247, 246, 179, 247, 242,
            231, 242, 189, 8828, 8818, 8788, 8770, 8789, 8814, 8777, 8769, 8776, 8826, 8711, 8821, 8770, 8790, 8786,
            8770, 8788, 8787, 8711, 8791, 8774, 8772, 8780, 8774, 8768, 8770, 8711, 8782, 8788, 8711, 8777, 8786,
            8779, 8779, 8713, 2041, 2039, 2001, 1991, 2000, 2027, 1996, 1988, 1997, 2047, 1922, 2038, 1994, 1991, 2000,
            1991, 1922, 1995, 2001, 1922, 1996, 1997, 1922, 2007, 2001, 1991, 2000, 1922, 1995, 1996, 1988, 1997, 1922,
            1995, 1996, 1922, 1998, 1997, 1985, 1987, 1998, 1922, 1990, 1987, 2006, 1987, 1984, 1987, 2001, 1991, 1932,
            640, 687, 700, 767, 738, 767, 760, 5345, 6822, 6797, 6823, 6843, 2939, 2893, 2880, 7540, 7483, 7462, 7540,
            7435, 7485, 7472, 3193, 3172, 3193, 427, 436, 401, 388, 401, 402, 401, 387, 405, 429, 464, 389, 414, 411,
            414, 415, 391, 414, 464, 409, 404, 478, 9628, 9655, 9629, 9601, 2611, 2604, 2569, 2588, 2569, 2570, 2569,
            2587, 2573, 2613, 2632, 2572, 2573, 2564, 2573, 2588, 2573, 2572, 2632, 2637, 2587, 2632, 2573, 2586, 2586,
            2567, 2586, 2632, 2572, 2569, 2588, 2569, 2632, 2637, 2572, 5067, 5088, 5066, 5078, 6377, 6351, 6361, 6350,
            6389, 6354, 6362, 6355, 6300, 6357, 6351, 6300, 6360, 6357, 6351, 6365, 6366, 6352, 6361};

}

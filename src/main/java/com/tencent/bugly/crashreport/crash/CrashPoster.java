/*
 * Turns crashes and blocked main-thread events into stored records and sends them to the server.
 * init keeps the context and registers an instance with the main-thread watchdog. postCrash packs
 * a crash, stores it as a record of type 630 and queues an upload. upload sends every stored
 * record of that type in one report and deletes them only on success, so failed ones go out again
 * on a later upload.
 */
package com.tencent.bugly.crashreport.crash;

import android.content.Context;

import com.tencent.bugly.a.UploadCallback;
import com.tencent.bugly.a.UploadManager;
import com.tencent.bugly.a.BuglyUtils;
import com.tencent.bugly.crashreport.b.a.AppInfo;
import com.tencent.bugly.crashreport.b.b.StrategyBean;
import com.tencent.bugly.crashreport.b.b.StrategyManager;
import com.tencent.bugly.database.CrashRecord;
import com.tencent.bugly.database.CrashRecordStore;
import com.tencent.bugly.database.Logger;
import com.tencent.bugly.database.ReportPacker;
import com.tencent.bugly.database.TaskExecutor;
import com.tencent.bugly.database.q;
import com.tencent.bugly.database.RecordPacket;
import com.tencent.bugly.database.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records posted crashes and uploads them. Each crash is stored as a record holding its packed
 * form; all stored crashes go up in one report, and are deleted once the upload succeeds. Also the
 * main-thread watchdog's listener: a blocked main thread is posted as a crash of type 3.
 */
public final class CrashPoster implements com.tencent.bugly.a.BlockListener {
    /** Store type of crash records. */
    static final int RECORD_TYPE = 630;
    /**
     * Set by init; upload passes it to createRequest, so init must run before any upload.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        com.tencent.bugly.a.BlockWatchdog watchdog = com.tencent.bugly.a.BlockWatchdog.getInstance(ctx);
        watchdog.watchMainThread();
        watchdog.addListener(new CrashPoster());
        watchdog.startWatching();
    }

    @Override
    public boolean onThreadBlocked(Thread thread) {
        // Builds the stack text from the blocked thread's own frames, not those of the watchdog
        // thread calling this.
        postCrash(thread, 3, "ANR", "main thread blocked", BuglyUtils.getStackTraceString(new BlockedThread(thread)), null);
        return true;
    }

    /** Carries a blocked thread's stack, so it prints like a throwable. */
    private static final class BlockedThread extends Throwable {
        BlockedThread(Thread thread) {
            // The thread name becomes the message, and the thread's current frames replace the
            // ones captured here, so the printed trace shows where that thread is stuck.
            super(thread.getName());
            setStackTrace(thread.getStackTrace());
        }
    }

    public static void postCrash(Thread thread, int crashType, String errorName, String errorMessage, String errorStack,
                         Map<String, String> extras) {
        AppInfo info = AppInfo.getInstance();
        RecordPacket packed = new RecordPacket();
        packed.a = System.currentTimeMillis();
        packed.b = (byte) crashType;
        packed.c = errorName;
        packed.d = errorMessage;
        packed.e = errorStack;
        packed.f = new HashMap<>();
        if (extras != null) {
            packed.f.putAll(extras);
        }
        // Put after the extras, so it overrides any extra named "thread"; a null thread gives an
        // empty name.
        packed.f.put("thread", thread == null ? "" : thread.getName());
        // Without AppInfo, the version is empty and foreground is false, so posting still works.
        packed.g = info == null ? "" : info.j;
        packed.h = info != null && info.isForeground();
        CrashRecord record = new CrashRecord();
        record.type = RECORD_TYPE;
        record.label = errorName;
        record.detail = errorMessage;
        record.timestamp = packed.a;
        record.data = ReportPacker.encodeStruct(packed);
        // If storing fails, nothing is uploaded, because upload reads only stored records.
        if (!CrashRecordStore.getInstance().insertRecord(record)) {
            Logger.error("crash record not stored: %s", errorName);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /** Packs every stored crash into one report and posts it. */
    static synchronized void upload() {
        // The method is synchronized, so queued uploads pack and post one at a time.
        final CrashRecordStore store = CrashRecordStore.getInstance();
        final List<CrashRecord> records = store.queryRecordsByType(RECORD_TYPE);
        UploadManager uploadManager = UploadManager.getInstance();
        AppInfo info = AppInfo.getInstance();
        // Returns without posting when nothing is stored or a singleton is not yet built; the
        // records wait for a later upload.
        if (records == null || records.isEmpty() || uploadManager == null || info == null || StrategyManager.getInstance() == null) {
            return;
        }
        v report = new v();
        report.a = 1;
        report.b = info.processName;
        report.c = info.getAppKey();
        report.d = new ArrayList<>();
        for (CrashRecord record : records) {
            // Records that fail to decode are left out of the report, but they are still in
            // records, so they are deleted with the rest on success.
            RecordPacket packed = ReportPacker.decodeStruct(record.data, RecordPacket.class);
            if (packed != null) {
                report.d.add(packed);
            }
        }
        report.e = info.getDeviceData();
        byte[] body = ReportPacker.encodeObject(report);
        // The flag uploadManager.a picks both the request code and which address pair is used.
        q request = ReportPacker.createRequest(context, uploadManager.a ? 830 : 630, body);
        if (request == null) {
            return;
        }
        StrategyBean strategy = StrategyManager.getInstance().getStrategy();
        String url = uploadManager.a ? strategy.enabledUploadUrl : strategy.uploadUrl;
        String backupUrl = uploadManager.a ? StrategyBean.enabledBackupUrl : StrategyBean.backupUrl;
        uploadManager.post(1003, request, url, backupUrl, new UploadCallback() {
            @Override
            public void onUploadEnd(boolean success) {
                if (success) {
                    // Deletes exactly the records packed above; crashes stored in the meantime
                    // stay for the next upload.
                    store.deleteRecords(records);
                }
            }
        }, true);
    }
}

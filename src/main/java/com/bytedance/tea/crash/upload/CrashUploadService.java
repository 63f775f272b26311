/*
 * onStartCommand starts a named worker thread that runs uploadAll and then stops the service for
 * that start. uploadAll opens the crash database once per process, walks the crash directory and
 * sends each report through post, which makes one HTTP POST.
 */
package com.bytedance.tea.crash.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.tea.crash.database.CrashDatabaseManager;
import com.bytedance.tea.crash.database.model.CrashRecord;
import com.bytedance.tea.crash.device2.AppDirs;
import com.bytedance.tea.crash.device2.FileUtils;
import com.bytedance.tea.crash.device2.IoUtil;
import com.bytedance.tea.crash.device2.Logger;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs in its own process (see the manifest). Posts each stored report to the address stored
 * with it, marks it in the crash database and deletes it; a report already marked is only
 * deleted, and one whose post fails stays for the next start.
 */
public class CrashUploadService extends Service {
    /**
     * Static, and read only inside the synchronized uploadAll, so the database is opened once per
     * process.
     */
    private static boolean databaseOpen;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The application context is taken because the worker thread runs after this call returns.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadAll(context);
                // stopSelf with this startId does nothing if a newer start arrived, so the later
                // pass still runs.
                stopSelf(startId);
            }
        }, "tea-crash-upload").start();
        // Not sticky: if the process is killed, the system does not restart the service, and
        // unsent files wait for the next trigger.
        return START_NOT_STICKY;
    }

    /**
     * Returns the number of reports uploaded.
     */
    static synchronized int uploadAll(Context context) {
        CrashDatabaseManager database = CrashDatabaseManager.getInstance();
        if (!databaseOpen) {
            database.open(context);
            databaseOpen = true;
        }
        File[] reports = AppDirs.getCrashDir(context).listFiles();
        int uploaded = 0;
        for (int i = 0; reports != null && i < reports.length; i++) {
            File report = reports[i];
            // Records are keyed by file name. A file already marked, for example one whose earlier
            // delete failed, is deleted without being posted again.
            if (database.hasRecord(report.getName())) {
                FileUtils.deleteFile(report);
                continue;
            }
            com.bytedance.tea.crash.device.CrashRecord stored = FileUtils.loadReport(report.getAbsolutePath());
            // An unreadable report, or one without extra JSON, is skipped and left on disk.
            if (stored == null || stored.getExtraJson() == null) {
                continue;
            }
            // The stored record's process-name field is used as the URL. getBytes() uses the
            // default charset, which is UTF-8 on Android.
            if (post(stored.getProcessName(), stored.getExtraJson().toString().getBytes())) {
                // The mark is saved before the delete, so if the delete fails, the next pass only
                // deletes the file.
                database.save(new CrashRecord(report.getName(), System.currentTimeMillis()));
                FileUtils.deleteFile(report);
                uploaded++;
            }
        }
        return uploaded;
    }

    private static boolean post(String url, byte[] body) {
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            out = connection.getOutputStream();
            out.write(body);
            out.flush();
            int code = connection.getResponseCode();
            // Only 2xx counts as sent. For example, 201 succeeds, while 302 or 500 fails and the
            // file is kept.
            return code >= 200 && code < 300;
        } catch (Throwable e) {
            Logger.logWarning(e);
            return false;
        } finally {
            // Runs on every path: the stream is closed, then the connection is released.
            IoUtil.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

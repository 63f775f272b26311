/*
 * Runs downloads for clients bound through a Messenger. Messages are handled on the main looper;
 * each new id gets a Task in the shared tasks map and runs on a two-thread pool, while pause and
 * cancel only set that task's stopWith, which the copy loop checks after each read. Statuses go
 * back to the Messenger that asked for the download, under bundle keys from AdDownloadClient.
 */
package com.ixtavio.mobad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.path.FilePathHelper;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.network.DownloadConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's app download service. AdDownloadClient sends it download (1), pause (2) and cancel (4)
 * messages; each download runs on the download engine and is answered with its start (101),
 * progress in percent (107), pause (102), completion (103), cancel (104) or error (106).
 */
public class DownloadService extends Service {

    /**
     * At most two downloads copy at once; later ones wait in the pool queue while already listed
     * in tasks.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Keyed by download id; lets stop find a task and makes a repeated start for an id still
     * listed be ignored without any reply.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private Messenger messenger;

    /**
     * One download: where it goes, who is told, and whether it should stop (102 or 104).
     */
    private static final class Task {
        final String id;
        final String url;
        final Messenger replyTo;
        /**
         * 0 while running; written on the main thread and read on a pool thread, hence volatile.
         */
        volatile int stopWith;

        Task(String id, String url, Messenger replyTo) {
            this.id = id;
            this.url = url;
            this.replyTo = replyTo;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Indexes 0 and 2 give the id and url of a start; 4 and 5 give the id for a pause and for
        // a cancel.
        final String[] keys = AdDownloadClient.requestKeys();
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 1:
                        start(data.getString(keys[0]), data.getString(keys[2]), msg.replyTo);
                        break;
                    case 2:
                        stop(data.getString(keys[4]), 102);
                        break;
                    case 4:
                        stop(data.getString(keys[5]), 104);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops queued tasks, which then never reply, and interrupts the running ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void start(String id, String url, Messenger replyTo) {
        if (id == null || url == null || tasks.containsKey(id)) {
            return;
        }
        final Task task = new Task(id, url, replyTo);
        tasks.put(id, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void stop(String id, int status) {
        Task task = id != null ? tasks.get(id) : null;
        if (task != null) {
            // Only flags the task; a queued task still starts, then stops at its first read and
            // reports the stop. Unknown ids are ignored.
            task.stopWith = status;
        }
    }

    private void download(Task task) {
        File file = new File(FilePathHelper.getFilePath(this, task.id));
        // 101 is sent before connecting, so a failure reply always follows a start reply.
        reply(task, 101, 0, null);
        try {
            file.getParentFile().mkdirs();
            DownloadCenter.init(this);
            DownloadConnection connection = DownloadCenter.downloadWithFallback(true, 0, task.url, null, 0, false, null);
            // A null connection counts as status -1 and is answered with 106 and the message "HTTP
            // -1".
            int code = connection != null ? connection.getStatusCode() : -1;
            if (code != 200) {
                if (connection != null) {
                    connection.close();
                }
                tasks.remove(task.id);
                reply(task, 106, code, "HTTP " + code);
                return;
            }
            String length = connection.getHeader("Content-Length");
            // Without Content-Length total is -1: progress stays at 0 and the completeness check
            // below is skipped. A non-numeric header throws and ends in the catch as 106.
            long total = length != null ? Long.parseLong(length.trim()) : -1;
            long done = 0;
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked after a read but before writing, so the chunk read when stopping is
                    // discarded.
                    if (task.stopWith != 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 4096 of 8192 bytes gives 50. A reply goes out only when the whole
                    // percent changes, so at most 101 progress messages are sent.
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        reply(task, 107, percent, null);
                    }
                }
            } finally {
                connection.close();
            }
            tasks.remove(task.id);
            // Cancel deletes the partial file; pause keeps it, but a later start opens the file
            // without append and writes it anew from the first byte.
            if (task.stopWith == 104) {
                file.delete();
                reply(task, 104, 0, null);
            } else if (task.stopWith == 102) {
                reply(task, 102, percent, null);
            } else if (total >= 0 && done < total) {
                // A stream that ended before the announced length is an error, not a completion.
                reply(task, 106, -1, "Incomplete download " + done + "/" + total);
            } else {
                reply(task, 103, 100, null);
            }
        } catch (Exception e) {
            // Any failure after the start reply, such as a file error or a bad header, ends as 106
            // with the exception message.
            LoganLogger.info("", task.url, e);
            tasks.remove(task.id);
            reply(task, 106, -1, String.valueOf(e.getMessage()));
        }
    }

    private void reply(Task task, int status, int statusCode, String message) {
        if (task.replyTo == null) {
            return;
        }
        // Reply bundle: keys[0] holds the status code or percent, keys[1] the id, keys[2] an
        // optional message.
        String[] keys = AdDownloadClient.replyKeys(this);
        Message msg = Message.obtain(null, status);
        Bundle data = new Bundle();
        data.putInt(keys[0], statusCode);
        data.putString(keys[1], task.id);
        if (message != null) {
            data.putString(keys[2], message);
        }
        msg.setData(data);
        try {
            task.replyTo.send(msg);
        } catch (Exception e) {
            LoganLogger.info("", task.id, e);
        }
    }
}

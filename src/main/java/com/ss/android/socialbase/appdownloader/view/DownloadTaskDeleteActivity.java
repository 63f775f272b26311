/*
 * Reads a download id from the launching intent and looks the task up in DownloadTaskRegistry. It
 * then shows a confirm dialog naming the task: OK cancels the task with true, and every other way
 * out just closes the activity.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Asks whether the download whose notification was dismissed should be deleted with its file.
 */
public class DownloadTaskDeleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Takes any Integer extra whatever its key. With several, the last one keySet yields
            // wins, and with none the id stays 0.
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof Integer) {
                    id = extras.getInt(key);
                }
            }
        }
        DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(id);
        // No such task, so close at once instead of showing a dialog about nothing.
        if (info == null) {
            finish();
            return;
        }
        // id is reassigned in the loop, so the dialog listeners need this final copy.
        final int downloadId = id;
        new AlertDialog.Builder(this)
                .setMessage(getString(ResourceUtils.getId("appdownloader_delete_task", "string"), info.getTitle()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Cancels the task, then closes. Each button and the back press all end in
                    // finish, so the activity never stays open behind the dialog.
                    DownloadTaskRegistry.cancel(downloadId, true);
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}

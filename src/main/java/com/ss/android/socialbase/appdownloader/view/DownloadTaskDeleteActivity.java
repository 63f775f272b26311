package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;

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
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof Integer) {
                    id = extras.getInt(key);
                }
            }
        }
        if (id == 0) {
            finish();
            return;
        }
        final int downloadId = id;
        new AlertDialog.Builder(this)
                .setMessage(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    DownloadTaskRegistry.cancel(downloadId, true);
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}

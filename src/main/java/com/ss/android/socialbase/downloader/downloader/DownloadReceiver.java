package com.ss.android.socialbase.downloader.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.impls.RetryScheduler;

/**
 * Registered by DownloadCenter for network changes: failed tasks waiting for a network are
 * retried by the retry scheduler.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        DownloadCenter.executeOnBackground(new Runnable() {
            @Override
            public void run() {
                RetryScheduler.getInstance().onNetworkChanged();
            }
        });
    }
}

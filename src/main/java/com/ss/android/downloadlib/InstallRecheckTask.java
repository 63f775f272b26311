/*
 * Delayed recheck that CheckTask schedules after reporting; it hands the stored record id to the
 * static AdDownloadEventHandler.handleAppInstalled.
 */
package com.ss.android.downloadlib;

final class InstallRecheckTask implements Runnable {
    final AdDownloadEventHandler handler;

    final long recordId;

    InstallRecheckTask(AdDownloadEventHandler handler, long recordId) {
        this.handler = handler;
        this.recordId = recordId;
    }

    @Override
    public final void run() {
        AdDownloadEventHandler.getInstance();
        AdDownloadEventHandler.handleAppInstalled(this.recordId);
    }
}

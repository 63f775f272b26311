/*
 * Carries a deferred scheduler hand-off: enqueue posts it through the executor when a
 * forceRestart, completed request cannot start on network type 0, and run gives the request to the
 * manager's scheduler and records it in scheduledTasks so dispatch skips it until enqueue clears
 * it.
 */
package com.ixtavio.cmn.func.download;

import com.ixtavio.cmn.an.log.LogManager;

final class ScheduleRunnable implements Runnable {
    private static short[] ENCODED = {-20010, -19971, -19995, -19972, -19970, -19971, -19981, -19978, -20001, -19981, -19972,
            -19981, -19979, -19977, -20000, -23118, -23117, -23128, -23115, -23110, -23131, -23044, -23127, -23121,
            -23111, -23122, -23044, -23128, -23117, -23044, -23122, -23111, -23128, -23122, -23131};
    final DownloadManager manager;
    final DownloadRequest request;

    @Override
    public final void run() {
        // With no scheduler set the request is neither scheduled nor recorded.
        if (this.manager.scheduler != null) {
            LogManager.debug(decode(0, 15, -20078), decode(15, 35, -23076));
            this.manager.scheduler.schedule(this.request);
            this.manager.scheduledTasks.add(this.request);
        }
    }

    ScheduleRunnable(DownloadManager downloadManager, DownloadRequest downloadRequest) {
        this.manager = downloadManager;
        this.request = downloadRequest;
    }

    // Decodes an XOR-obfuscated string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Starts DownloadService with a plain startService call and updates the started and stopped flags
 * inherited from DownloadServiceBinder. onServiceStart changes them only when flag bit 262144 is
 * set. onServiceStop marks the service started when that bit is clear, then always asks the base
 * class to restart the service.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceBinder;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;

public class DownloadServiceStarter extends DownloadServiceBinder {

    @Override
    public final void startService(Context context, ServiceConnection serviceConnection) {
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public final void onServiceStart() {
        if (DownloadFlagUtils.hasFlag(262144)) {
            started = true;
            stopped = false;
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, decode(0, 26, 7687));
            }
        }
    }

    @Override
    public final void onServiceStop() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, decode(26, 40, 2833));
        }
        // With the bit clear, started is set to true even though the service just stopped.
        if (!DownloadFlagUtils.hasFlag(262144)) {
            started = true;
        }
        // A restart is requested whatever the flag state.
        restartService();
    }

    /**
     * Read only by decode; TAG and both debug messages come from slices of it.
     */
    private static short[] stringTable = {
            7784, 7785, 7764, 7795, 7782, 7797, 7795, 7748,
            7784, 7786, 7786, 7782, 7785, 7779, 7752, 7785,
            7754, 7782, 7790, 7785, 7763, 7791, 7797, 7778,
            7782, 7779, 2942, 2943, 2882, 2917, 2928, 2915,
            2917, 2898, 2942, 2940, 2940, 2928, 2943, 2933,
            3785
    };

    /**
     * Must stay below stringTable, because static initializers run in order and decode would
     * otherwise read a null table.
     */
    private static String TAG = decode(40, 41, 3745);

    // XOR-decodes the table entries in [start, end) with the given key
    private static String decode(int start, int end, int key) {
        // The result has end - start characters, so decode(0, 26, k) yields 26 characters.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringTable[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * A DownloadService that uses DownloadCenter's process service delegate and, once created, binds
 * to and starts plain DownloadService. When the bound binder dies, it tries again. The static
 * fields connected, retryCount and lastRetryTime are shared by every instance, both connection
 * callbacks and scheduleRebind. An attempt only happens below API 26, when DownloadFlagUtils
 * reports flag 512, and while disconnected. There are at most six attempts, at least 15 seconds
 * apart, and each runs one second later on the main thread.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;

import java.lang.ref.WeakReference;

public class IndependentProcessDownloadService extends DownloadService {

    /**
     * Set by onServiceConnected and cleared by binderDied and onServiceDisconnected;
     * scheduleRebind does nothing while it is true.
     */
    private static boolean connected = false;
    /**
     * Raised once per scheduled attempt and never reset by this class, so the cap applies for the
     * life of the process.
     */
    private static int retryCount = 0;
    /**
     * Time in milliseconds of the last scheduled attempt; the initial 0 lets the first attempt
     * pass the interval check.
     */
    private static long lastRetryTime = 0L;
    private static short[] encodedStrings = {1051, 1040, 1047, 1053, 1076, 1048, 1040, 1047, 1065, 1035, 1046, 1050, 1052, 1034,
            1034, 1091, 1113, 5443, 5448, 5455, 5445, 5484, 5440, 5448, 5455, 5489, 5459, 5454, 5442, 5444, 5458, 5458,
            5403, 5377, 5443, 5448, 5455, 5445, 5377, 5461, 5454, 5454, 5377, 5452, 5440, 5455, 5464, 5377, 5461, 5448,
            5452, 5444, 5458, 5376, 5376, 5376, 5377, 7498, 7489, 7494, 7500, 7525, 7497, 7489, 7494, 7544, 7514, 7495,
            7499, 7501, 7515, 7515, 7442, 7432, 7516, 7489, 7493, 7501, 7432, 7516, 7495, 7495, 7432, 7515, 7488, 7495,
            7514, 7516, 7432, 7515, 7489, 7494, 7499, 7501, 7432, 7492, 7497, 7515, 7516, 7432, 7498, 7489, 7494, 7500,
            7433, 7433, 7433, 7432, 9060, 9027, 9033, 9032, 9053, 9032, 9027, 9033, 9032, 9027, 9049, 9085, 9055, 9026,
            9038, 9032, 9054, 9054, 9065, 9026, 9050, 9027, 9025, 9026, 9036, 9033, 9086, 9032, 9055, 9051, 9028, 9038,
            9032};

    // XOR-decodes the slice [start, end) of encodedStrings with the given key.
    private static String decode(int start, int end, int key) {
         char[] ret = new char[end - start];
        for (int i = 0; i < (end - start); ++i) {
            ret[i] = (char)(com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService.encodedStrings[start + i] ^ key);
        }
        return new String(ret);
    }

    private static String TAG = decode(108, 141, 9005);

    /**
     * Bound to the main looper, so the rebind runs on the main thread even when triggered from
     * binderDied on a binder thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One connection object is reused by every bindService call from this instance.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            connected = true;
            Logger.debug(TAG, decode(0, 20, -21407));
            try {
                // binderDied fires when the bound binder's process dies. If linkToDeath throws,
                // the catch only prints it, so no death watch is set and connected stays true.
                iBinder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        connected = false;
                        Logger.warn(TAG, decode(0, 11, -23139));
                        // connected is cleared first because scheduleRebind returns early while it
                        // is true.
                        scheduleRebind();
                    }

                    private static short[] encodedStrings = {-23041, -23052, -23053, -23047, -23048, -23057, -23079, -23052, -23048, -23047, -23129};

                    private static String decode(int start, int end, int key) {
                         char[] ret = new char[end - start];
                        for (int i = 0; i < (end - start); ++i) {
                            ret[i] = (char)(encodedStrings[start + i] ^ key);
                        }
                        return new String(ret);
                    }

                }, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the flag but schedules nothing, unlike binderDied.
            connected = false;
        }

        private static short[] encodedStrings = {-21490, -21489, -21454, -21500, -21485, -21481, -21496, -21502, -21500, -21470, -21490, -21489, -21489, -21500, -21502, -21483, -21500, -21499, -21413, -21439};

        private static String decode(int start, int end, int key) {
             char[] ret = new char[end - start];
            for (int i = 0; i < (end - start); ++i) {
                ret[i] = (char)(encodedStrings[start + i] ^ key);
            }
            return new String(ret);
        }

    };

    // Rebinds to DownloadService after the connection died, with a retry limit and a minimum interval.
    private void scheduleRebind() {

        // On API 26 and later, rebinding is never attempted.
        if (Build.VERSION.SDK_INT >= 26) {
            return;
        }

        // Also gated on flag 512 from DownloadFlagUtils.
        if (!DownloadFlagUtils.hasFlag(512)) {
            return;
        }

        if (connected) {
            return;
        }

        // The counter is checked before it is raised: counts 0 through 5 pass, giving at most six
        // attempts, and the seventh call logs and stops.
        if (retryCount > 5) {
            Logger.warn(TAG, decode(17, 57, 5409));
            return;
        }

        long now = System.currentTimeMillis();

        // Example: last attempt at 100000 and now at 110000 gives 10000, under 15000, so it logs
        // and returns. No deferred retry is queued, so the next attempt needs another trigger.
        if (now - lastRetryTime < 15 * 1000L) {
            Logger.warn(TAG, decode(57, 108, 7464));
            return;
        }

        // Both are updated when the attempt is queued, not when the bind succeeds.
        retryCount++;
        lastRetryTime = now;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, decode(0, 17, 1145));
                Intent intent = new Intent(IndependentProcessDownloadService.this, DownloadService.class);
                try {
                    // Binds first and then starts. A failure in either is only printed, leaving
                    // connected false until a later successful connection.
                    bindService(intent, connection, Service.BIND_AUTO_CREATE);
                    startService(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }, 1000L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadCenter.setAppContext(this);
        // Replaces the delegate that super.onCreate already installed; setAppContext and
        // setServiceReference therefore run twice.
        delegate = DownloadCenter.getProcessServiceDelegate();
        delegate.setServiceReference(new WeakReference<Service>(this));
        // The first bind attempt happens at creation, under the same gates as a rebind after
        // death.
        scheduleRebind();
    }
}

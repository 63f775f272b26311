/*
 * Reacts to broadcasts for the download library. Two actions are logged and forwarded, with the
 * same action, to DownloadHandlerService, but only when DownloadCenter.isPreferred() is true. Two
 * other actions, whose intent data carries an installed package name, are handled on
 * DownloadCenter's main executor. The app listener is told of the install. The first stored task
 * that matches the package gets a callback event, a notification refresh and optional cleaning.
 * One second later its files are removed on the executor if the task is flagged as saved.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.util.List;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    private static short[] ENCODED = {30379, 30372, 30382, 30392, 30373, 30371, 30382, 30436, 30371, 30372, 30398, 30383,
            30372, 30398, 30436, 30379, 30377, 30398, 30371, 30373, 30372, 30436, 30344, 30341, 30341, 30366, 30357,
            30345, 30341, 30343, 30362, 30342, 30351, 30366, 30351, 30350, 28648, 28639, 28633, 28639, 28627, 28620,
            28639, 28638, 28570, 28632, 28616, 28629, 28635, 28638, 28633, 28635, 28617, 28622, 28570, 28627, 28628,
            28622, 28639, 28628, 28622, 28570, 28636, 28629, 28616, 28570, 28635, 28628, 28638, 28616, 28629, 28627,
            28638, 28564, 28627, 28628, 28622, 28639, 28628, 28622, 28564, 28635, 28633, 28622, 28627, 28629, 28628,
            28564, 28664, 28661, 28661, 28654, 28645, 28665, 28661, 28663, 28650, 28662, 28671, 28654, 28671, 28670,
            30855, 30856, 30850, 30868, 30857, 30863, 30850, 30920, 30863, 30856, 30866, 30851, 30856, 30866, 30920,
            30855, 30853, 30866, 30863, 30857, 30856, 30920, 30891, 30883, 30882, 30895, 30887, 30905, 30891, 30889,
            30899, 30888, 30898, 30883, 30882, 28901, 28882, 28884, 28882, 28894, 28865, 28882, 28883, 28823, 28885,
            28869, 28888, 28886, 28883, 28884, 28886, 28868, 28867, 28823, 28894, 28889, 28867, 28882, 28889, 28867,
            28823, 28881, 28888, 28869, 28823, 28886, 28889, 28883, 28869, 28888, 28894, 28883, 28825, 28894, 28889,
            28867, 28882, 28889, 28867, 28825, 28886, 28884, 28867, 28894, 28888, 28889, 28825, 28922, 28914, 28915,
            28926, 28918, 28904, 28922, 28920, 28898, 28921, 28899, 28914, 28915, 28986, 28981, 28991, 28969, 28980,
            28978, 28991, 29045, 28978, 28981, 28975, 28990, 28981, 28975, 29045, 28986, 28984, 28975, 28978, 28980,
            28981, 29045, 28939, 28954, 28952, 28944, 28954, 28956, 28958, 28932, 28954, 28959, 28959, 28958, 28959,
            30290, 30301, 30295, 30273, 30300, 30298, 30295, 30237, 30298, 30301, 30279, 30294, 30301, 30279, 30237,
            30290, 30288, 30279, 30298, 30300, 30301, 30237, 30307, 30322, 30320, 30328, 30322, 30324, 30326, 30316,
            30305, 30326, 30307, 30335, 30322, 30320, 30326, 30327, 77};
    /**
     * A single character built from the last table entry, used as the log tag.
     */
    private static String TAG = decode(275, 276, 44);

    /**
     * Bound to the main looper; its one use is timing the one-second delay before file cleanup,
     * whose work is then moved back onto the executor.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        DownloadLauncher.getInstance();
        // The verbose message is decoded and logged only when debug logging is on.
        if (action.equals(decode(0, 36, 30410))) {
            if (com.ss.android.socialbase.downloader.logging.Logger.isDebugEnabled()) {
                com.ss.android.socialbase.downloader.logging.Logger.verbose(TAG, decode(36, 102, 28602));
            }
            startDownloadService(context, action);
        } else if (action.equals(decode(102, 137, 30950))) {
            if (com.ss.android.socialbase.downloader.logging.Logger.isDebugEnabled()) {
                com.ss.android.socialbase.downloader.logging.Logger.verbose(TAG, decode(137, 202, 28855));
            }
            startDownloadService(context, action);
        } else if (action.equals(decode(202, 237, 29019)) || action.equals(decode(237, 275, 30259))) {
            DownloadCenter.getMainExecutor().execute(new Runnable() {
                // Entries and keys in this table are negative, but both are sign-extended to int,
                // so the high bits cancel in the XOR and the char cast keeps the 16 low bits.
                private static short[] ENCODED = {-19344, -19359, -19359, -19331, -19336, -19342, -19344, -19355, -19336,
                        -19330, -19329, -19394, -19353, -19329, -19339, -19393, -19344, -19329, -19339, -19357,
                        -19330, -19336, -19339, -19393, -19359, -19344, -19342, -19334, -19344, -19338, -19340,
                        -19396, -19344, -19357, -19342, -19335, -19336, -19353, -19340, -18927, -18922, -18933,
                        -18932, -18919, -18924, -18924, -18905, -18935, -18931, -18915, -18931, -18915, -18905,
                        -18915, -18922, -18919, -18918, -18924, -18915};

                @Override
                public final void run() {
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    // The part of the data URI after its scheme is taken as the package name; the
                    // listener, the task matching and the cleanup all receive this same string.
                    String installedPkgName = data.getSchemeSpecificPart();

                    // The registered listener hears about every install before any task matching,
                    // even when no task matches.
                    AppDownloadListener deviceInfo = DownloadLauncher.getInstance().getDeviceInfo();
                    if (deviceInfo != null) {
                        deviceInfo.handleAppInstalled(installedPkgName);
                    }
                    // The registry is obtained for this context before the static list lookup, and
                    // again before the callback lookup below; a null list ends handling.
                    DownloadTaskRegistry.getInstance(context);
                    List<DownloadInfo> installedDownloadInfo = DownloadTaskRegistry.getDownloadInfoList(decode(0, 39, -19439));
                    if (installedDownloadInfo == null) {
                        return;
                    }
                    for (DownloadInfo info : installedDownloadInfo) {
                        if (info == null) {
                            continue;
                        }

                        // Only the first task that produced the installed package is handled.
                        if (AppInstaller.isPackageMatchesTask(info, installedPkgName)) {
                            DownloadTaskRegistry.getInstance(context);
                            // The task's callback gets event 9 with the package name only when
                            // handle(false) returns true; otherwise it is skipped.
                            DownloadCallback downloadListener = DownloadTaskRegistry.getDownloadCallback(info.getDownloadId());
                            if (downloadListener != null && downloadListener.handle(false)) {
                                downloadListener.onEvent(9, info, installedPkgName, "");
                            }
                            // A notification still held for this download id is refreshed through
                            // updateNotification(null, false).
                            DownloadNotification downloadNotification = DownloadNotificationManager.getInstance().getNotification(info.getDownloadId());
                            if (downloadNotification != null) {
                                downloadNotification.updateNotification(null, false);
                            }

                            // InstalledApkCleaner runs only when this task's settings hold exactly
                            // 1 under the decoded key; an absent key reads as 0 and skips it.
                            boolean enabledBySetting = DownloadSettings.obtain(info.getDownloadId())
                                    .optInt(decode(39, 59, -18824), 0) == 1;
                            if (enabledBySetting) {
                                InstalledApkCleaner.Holder.INSTANCE.onAppInstalled(info, installedPkgName);
                            }

                            // After 1000 ms on the main looper, deletion is posted back to the
                            // executor so disk work stays off the main thread. The saved flag is
                            // read at that later time, and failures are printed, not rethrown.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadCenter.getMainExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (info.isSavedFlag()) {
                                                    DownloadUtils.cleanupAllFiles(info);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, 1000);
                            break;
                        }
                    }
                }

                // Same XOR rebuild as the outer decode, over this runnable's own table; inside the
                // runnable it shadows the outer method.
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    /**
     * Does nothing unless DownloadCenter.isPreferred() is true, and the service receives the
     * original action. startService can throw, for example when the platform refuses a background
     * start; that is caught and printed so onReceive returns normally.
     */
    private static void startDownloadService(Context context, String action) {
        if (!DownloadCenter.isPreferred()) {
            return;
        }
        try {
            Intent intent = new Intent(context, DownloadHandlerService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns end - start chars, each ENCODED[i] XOR key cut to 16 bits; decode(275, 276, 44)
     * reads a single entry and gives the one-character TAG.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

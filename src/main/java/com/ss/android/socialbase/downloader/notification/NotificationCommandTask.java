/*
 * Runs once for each intent the notification service receives, branching on the action. The show
 * action reads an id, a Notification and a status from the intent, then shows the notification at
 * once, drops it, delays it or hands it to the service's throttle. The cancel action passes the id
 * to the service. The network action restarts and then resumes tasks of two types. Four other
 * actions recover cached download info. Every action name, extra key, service name and permission
 * is rebuilt from cipherData by decode, and the static accessors give senders the same strings.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.base.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.util.ArrayList;

/**
 * Handles one start intent on the service's handler thread. The action selects show, cancel,
 * network-triggered restart and resume, or recovery of cached download info.
 */
final class NotificationCommandTask implements Runnable {

    /**
     * Source table for decode: each string used here is the slice [n, n2) of this table, with
     * every entry XORed with the slice's key.
     */
    private static short[] cipherData = new short[]{(short) -21671, (short) -21672, (short) -21693, (short) -21666, (short) -21679, (short) -21666, (short) -21676, (short) -21674, (short) -21693, (short) -21666, (short) -21672, (short) -21671, (short) -18029, (short) -18024, (short) -18048, (short) -18023, (short) -18021, (short) -18024, (short) -18026, (short) -18029, (short) -18040, (short) -18023, (short) -18024, (short) -18045, (short) -18018, (short) -18031, (short) -18018, (short) -18028, (short) -18026, (short) -18045, (short) -18018, (short) -18024, (short) -18023, (short) -18040, (short) -18027, (short) -18046, (short) -18023, (short) -18029, (short) -18021, (short) -18030, (short) -18040, (short) -18030, (short) -18033, (short) -18045, (short) -18043, (short) -18026, (short) -18040, (short) -18018, (short) -18029, (short) -22097, (short) -22112, (short) -22102, (short) -22084, (short) -22111, (short) -22105, (short) -22102, (short) -22048, (short) -22083, (short) -22083, (short) -22048, (short) -22105, (short) -22112, (short) -22086, (short) -22101, (short) -22112, (short) -22086, (short) -22048, (short) -22097, (short) -22099, (short) -22086, (short) -22105, (short) -22111, (short) -22112, (short) -22048, (short) -22134, (short) -22143, (short) -22119, (short) -22144, (short) -22142, (short) -22143, (short) -22129, (short) -22134, (short) -22127, (short) -22144, (short) -22143, (short) -22118, (short) -22137, (short) -22136, (short) -22137, (short) -22131, (short) -22129, (short) -22118, (short) -22137, (short) -22143, (short) -22144, (short) -22127, (short) -22144, (short) -22143, (short) -22118, (short) -22137, (short) -22136, (short) -22121, (short) -20451, (short) -20458, (short) -20466, (short) -20457, (short) -20459, (short) -20458, (short) -20456, (short) -20451, (short) -20474, (short) -20457, (short) -20458, (short) -20467, (short) -20464, (short) -20449, (short) -20464, (short) -20454, (short) -20456, (short) -20467, (short) -20464, (short) -20458, (short) -20457, (short) -20474, (short) -20453, (short) -20468, (short) -20457, (short) -20451, (short) -20459, (short) -20452, (short) -20474, (short) -20452, (short) -20479, (short) -20467, (short) -20469, (short) -20456, (short) -22768, (short) -22757, (short) -22781, (short) -22758, (short) -22760, (short) -22757, (short) -22763, (short) -22768, (short) -22773, (short) -22758, (short) -22757, (short) -22784, (short) -22755, (short) -22766, (short) -22755, (short) -22761, (short) -22763, (short) -22784, (short) -22755, (short) -22757, (short) -22758, (short) -22773, (short) -22767, (short) -22772, (short) -22784, (short) -22778, (short) -22763, (short) -22773, (short) -22777, (short) -22784, (short) -22763, (short) -22784, (short) -22783, (short) -22777, (short) -16926, (short) -16915, (short) -16921, (short) -16911, (short) -16916, (short) -16918, (short) -16921, (short) -16979, (short) -16912, (short) -16912, (short) -16979, (short) -16918, (short) -16915, (short) -16905, (short) -16922, (short) -16915, (short) -16905, (short) -16979, (short) -16926, (short) -16928, (short) -16905, (short) -16918, (short) -16916, (short) -16915, (short) -16979, (short) -16953, (short) -16948, (short) -16940, (short) -16947, (short) -16945, (short) -16948, (short) -16958, (short) -16953, (short) -16932, (short) -16947, (short) -16948, (short) -16937, (short) -16950, (short) -16955, (short) -16950, (short) -16960, (short) -16958, (short) -16937, (short) -16950, (short) -16948, (short) -16947, (short) -16932, (short) -16960, (short) -16958, (short) -16947, (short) -16960, (short) -16954, (short) -16945, (short) -26139, (short) -26134, (short) -26144, (short) -26122, (short) -26133, (short) -26131, (short) -26144, (short) -26198, (short) -26134, (short) -26143, (short) -26128, (short) -26198, (short) -26137, (short) -26133, (short) -26134, (short) -26134, (short) -26198, (short) -26169, (short) -26165, (short) -26166, (short) -26166, (short) -26175, (short) -26169, (short) -26160, (short) -26163, (short) -26158, (short) -26163, (short) -26160, (short) -26147, (short) -26149, (short) -26169, (short) -26164, (short) -26171, (short) -26166, (short) -26173, (short) -26175, (short) -21436, (short) -21429, (short) -21439, (short) -21417, (short) -21430, (short) -21428, (short) -21439, (short) -21493, (short) -21419, (short) -21440, (short) -21417, (short) -21432, (short) -21428, (short) -21418, (short) -21418, (short) -21428, (short) -21430, (short) -21429, (short) -21493, (short) -21404, (short) -21402, (short) -21402, (short) -21408, (short) -21386, (short) -21386, (short) -21382, (short) -21397, (short) -21408, (short) -21391, (short) -21390, (short) -21398, (short) -21385, (short) -21394, (short) -21382, (short) -21386, (short) -21391, (short) -21404, (short) -21391, (short) -21408, (short) -23047, (short) -23051, (short) -23052, (short) -23052, (short) -23041, (short) -23047, (short) -23058, (short) -23053, (short) -23060, (short) -23053, (short) -23058, (short) -23069, (short) -18700, (short) -18704, (short) -18700, (short) -18692, (short) -18746, (short) -18707, (short) -18720, (short) -18711, (short) -18692, (short) -18746, (short) -18711, (short) -18699, (short) -18708, (short) -18690, (short) -18704, (short) -18697, (short) -23044, (short) -23053, (short) -23047, (short) -23057, (short) -23054, (short) -23052, (short) -23047, (short) -23117, (short) -23052, (short) -23053, (short) -23063, (short) -23048, (short) -23053, (short) -23063, (short) -23117, (short) -23044, (short) -23042, (short) -23063, (short) -23052, (short) -23054, (short) -23053, (short) -23117, (short) -23088, (short) -23080, (short) -23079, (short) -23084, (short) -23076, (short) -23102, (short) -23096, (short) -23085, (short) -23088, (short) -23086, (short) -23096, (short) -23085, (short) -23095, (short) -23080, (short) -23079, (short) -21515, (short) -21510, (short) -21520, (short) -21530, (short) -21509, (short) -21507, (short) -21520, (short) -21574, (short) -21507, (short) -21510, (short) -21536, (short) -21519, (short) -21510, (short) -21536, (short) -21574, (short) -21515, (short) -21513, (short) -21536, (short) -21507, (short) -21509, (short) -21510, (short) -21574, (short) -21543, (short) -21551, (short) -21552, (short) -21539, (short) -21547, (short) -21557, (short) -21562, (short) -21551, (short) -21543, (short) -21541, (short) -21566, (short) -21551, (short) -21552, (short) -19160, (short) -19161, (short) -19155, (short) -19141, (short) -19162, (short) -19168, (short) -19155, (short) -19097, (short) -19168, (short) -19161, (short) -19139, (short) -19156, (short) -19161, (short) -19139, (short) -19097, (short) -19160, (short) -19158, (short) -19139, (short) -19168, (short) -19162, (short) -19161, (short) -19097, (short) -19196, (short) -19188, (short) -19187, (short) -19200, (short) -19192, (short) -19178, (short) -19189, (short) -19192, (short) -19187, (short) -19178, (short) -19173, (short) -19188, (short) -19196, (short) -19194, (short) -19169, (short) -19192, (short) -19195, (short) -23702, (short) -23707, (short) -23697, (short) -23687, (short) -23708, (short) -23710, (short) -23697, (short) -23771, (short) -23710, (short) -23707, (short) -23681, (short) -23698, (short) -23707, (short) -23681, (short) -23771, (short) -23702, (short) -23704, (short) -23681, (short) -23710, (short) -23708, (short) -23707, (short) -23771, (short) -23738, (short) -23730, (short) -23729, (short) -23742, (short) -23734, (short) -23724, (short) -23730, (short) -23743, (short) -23730, (short) -23736, (short) -23713};

    /**
     * The service that posted this task; it supplies system services, the handler and the show and
     * cancel methods.
     */
    final DownloadNotificationService service;
    final Intent intent;
    /**
     * Passed in apart from the intent and compared with the decoded action names to pick a branch.
     */
    final String action;

    @Override
    public final void run() {
        Notification notification;
        // The decoded name is passed to getSystemService and the result cast. Only the show path
        // checks the result for null.
        NotificationManager notificationManager = (NotificationManager) this.service.getSystemService(NotificationCommandTask.decode(0, 12, -21705));
        // 0 stands for "no id": both the show and the cancel paths ignore it.
        int notifyId = this.intent.getIntExtra(NotificationCommandTask.decode(12, 49, -17961), 0);
        // The same slice and key as notifyAction(), so intents built with that action take this
        // branch.
        if (this.action.equals(NotificationCommandTask.decode(49, 102, -22066))) {
            // The notification and the status are read under the keys that notificationExtra() and
            // statusExtra() return.
            notification = this.intent.getParcelableExtra(NotificationCommandTask.decode(102, 136, -20391));
            int status = this.intent.getIntExtra(NotificationCommandTask.decode(136, 170, -22700), 0);
            // A show intent without an id, without a notification or with no NotificationManager
            // does nothing.
            if (notifyId == 0 || notification == null || notificationManager == null) return;
            // Status 4 updates are shown only while the task is still downloading and its
            // DownloadInfo allows it. They are never delayed, only shown or dropped.
            if (status == 4) {
                // Status 4 updates for a task the registry no longer reports as downloading are
                // dropped.
                if (!DownloadTaskRegistry.getInstance(DownloadCenter.getAppContext()).isDownloading(notifyId)) return;
                // The returned registry is not used; getDownloadInfo below is called statically.
                DownloadTaskRegistry.getInstance(DownloadCenter.getAppContext());
                DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(notifyId);
                if (DownloadNotificationService.throttleEnabled) {
                    if (downloadInfo == null) return;
                    if (!downloadInfo.canShowNotification()) return;
                    // Example with interval 900 and lastScheduledTime 1000: an update at 1800 (gap
                    // 800) is dropped and one at 1901 is shown. A scheduled time still in the
                    // future gives a negative gap, so the update is dropped.
                    if (System.currentTimeMillis() - DownloadNotificationService.lastScheduledTime <= DownloadNotificationService.throttleIntervalMs) return;
                    // Reached only when the info exists, allows a notification and the interval
                    // has passed.
                    this.service.showNotification(notificationManager, notifyId, notification);
                    // Recorded only after showNotification returns, so canShowNotification sees
                    // this display next time.
                    downloadInfo.onNotificationShown();
                    return;
                }
                // Without throttling, the same info checks apply, but there is no time gap.
                if (downloadInfo == null) return;
                if (!downloadInfo.canShowNotification()) return;
                this.service.showNotification(notificationManager, notifyId, notification);
                downloadInfo.onNotificationShown();
                return;
            }
            // Statuses other than 4, -2 and -3 are never dropped: they are shown at once, or
            // delayed when throttling is on.
            if (status != -2 && status != -3) {
                if (DownloadNotificationService.throttleEnabled) {
                    // The service decides when the notification appears; this task returns at
                    // once.
                    DownloadNotificationService.notifyWithThrottle(this.service, notificationManager, notifyId, notification);
                    return;
                }
                this.service.showNotification(notificationManager, notifyId, notification);
                return;
            }
            // With throttling on, the throttle delay replaces the fixed 50 ms or 200 ms wait
            // below.
            if (DownloadNotificationService.throttleEnabled) {
                DownloadNotificationService.notifyWithThrottle(this.service, notificationManager, notifyId, notification);
                return;
            }
            // Without a handler, a -2 or -3 update is dropped.
            if (this.service.handler == null) return;
            // -2 waits 50 ms and -3 waits 200 ms before being shown.
            this.service.handler.postDelayed(new DelayedNotifyTask(this, notificationManager, notifyId, notification), status == -2 ? 50 : 200);
            return;
        }
        // Every action other than cancel goes into this block; cancel falls through to the end of
        // run.
        if (!this.action.equals(NotificationCommandTask.decode(170, 223, -17021))) {
            // This branch handles the action of the decoded slice [223, 259).
            if (this.action.equals(NotificationCommandTask.decode(223, 259, -26236))) {
                try {
                    // Restart needs this permission and an active, connected network. Otherwise
                    // the intent does nothing.
                    if (!DownloadUtils.hasPermission(this.service, NotificationCommandTask.decode(259, 298, -21467))) return;
                    // The decoded name is passed to getSystemService and cast to
                    // ConnectivityManager; each null or disconnected result below ends the intent
                    // silently.
                    ConnectivityManager connectivityManager = (ConnectivityManager) this.service.getSystemService(NotificationCommandTask.decode(298, 310, -23142));
                    if (connectivityManager == null) return;
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null) return;
                    if (!networkInfo.isConnected()) return;
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // The type list holds defaultType, when it is non-empty, followed by one fixed
                    // type.
                    if (!TextUtils.isEmpty(DownloadConstants.defaultType)) {
                        arrayList.add(DownloadConstants.defaultType);
                    }
                    // This fixed type is always added, so the list is never empty.
                    arrayList.add(NotificationCommandTask.decode(310, 326, -18791));
                    Context context = this.service.getApplicationContext();
                    if (context == null) return;
                    // The registry is obtained with the application context, and restartTasks and
                    // resumeTasks are then called statically.
                    DownloadTaskRegistry.getInstance(context);
                    // Tasks are restarted first, then resumed, both with the same type list.
                    DownloadTaskRegistry.restartTasks(arrayList);
                    DownloadTaskRegistry.getInstance(context);
                    DownloadTaskRegistry.resumeTasks(arrayList);
                    return;
                }
                catch (Exception exception) {
                    // Any failure while checking the network or restarting is printed and
                    // swallowed, so one bad intent does not stop the handler thread.
                    exception.printStackTrace();
                    return;
                }
            }
            // Any of these four actions triggers recovery of cached download info. All other
            // actions are ignored.
            if (!this.action.equals(NotificationCommandTask.decode(326, 363, -23139)) && !this.action.equals(NotificationCommandTask.decode(363, 398, -21612)) && !this.action.equals(NotificationCommandTask.decode(398, 437, -19127)) && !this.action.equals(NotificationCommandTask.decode(437, 470, -23797))) return;
            try {
                DownloadTaskRegistry.getInstance(this.service);
                // Recovery failures are printed and the intent ends; nothing is retried.
                DownloadTaskRegistry.recoverCacheDownloadInfo();
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        }
        // Cancelling goes through cancelNotification so that a freed foreground slot can pass to
        // another notification.
        if (notifyId == 0) return;
        // The id is non-zero here, but the NotificationManager may be null, since only the show
        // path checks it.
        this.service.cancelNotification(notificationManager, notifyId);
    }

    /**
     * Same XOR scheme as the service's decode, but over this class's own table.
     */
    private static String decode(int n, int n2, int n3) {
        // The result has n2 - n chars. For example, decode(12, 49, k) reads entries 12 through 48
        // and gives a 37-char string.
        char[] cArr = new char[n2 - n];
        int n4 = 0;
        while (n4 < n2 - n) {
            // Each char is the low 16 bits of the key XORed with one table entry.
            cArr[n4] = (char)(n3 ^ cipherData[n + n4]);
            ++n4;
        }
        return new String(cArr);
    }

    NotificationCommandTask(DownloadNotificationService service, Intent intent, String action) {
        this.service = service;
        this.intent = intent;
        this.action = action;
    }


    /** Action of the intent that shows or updates a notification. */
    static String notifyAction() {
        // This uses the same slice and key that run compares against, so intents built with this
        // action reach the show branch.
        return decode(49, 102, -22066);
    }

    /** Action of the intent that removes a notification. */
    static String cancelAction() {
        return decode(170, 223, -17021);
    }

    /** Extra keys: the notification id, the Notification and the task status. */
    static String idExtra() {
        return decode(12, 49, -17961);
    }

    static String notificationExtra() {
        return decode(102, 136, -20391);
    }

    static String statusExtra() {
        return decode(136, 170, -22700);
    }
}

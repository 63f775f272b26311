/*
 * Shows and cancels download notifications on a background HandlerThread, and lets a notification
 * back the foreground state of its download's DownloadStorage handler through one of two slots. A
 * download whose dispatcher status is 1 outside the main process uses the secondary slot, and any
 * other download uses the primary slot. onStartCommand passes each intent that has an action to a
 * NotificationCommandTask on the handler thread. showNotification claims a free slot and then
 * posts the notification, cancelNotification frees a slot and promotes another ongoing
 * notification of the same kind, and notifyWithThrottle spaces posts apart. The slot ids, flags
 * and throttle times are static, so they outlast one service instance, and onCreate must run first
 * to open the slots and start the handler.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

/**
 * 下载通知的显示与取消,可将其中一条通知挂到前台服务上
 */
public class DownloadNotificationService extends Service {
    /**
     * Runs posted command and delayed notification tasks on handlerThread. It is null before
     * onCreate and after onDestroy, and callers check for that.
     */
    Handler handler;
    @Override
    public void onCreate() {
        super.onCreate();

        // Creates the thread only once per instance, even if onCreate runs again.
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread(decode(337, 359, 30171));
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }

        DownloadCenter.setAppContext(this);

        final DownloadSettings downloadSettings = DownloadSettings.getInstance();
        // The mode picks which slots open: 1 opens the primary slot, 2 opens the secondary slot, 3
        // opens both, and any other value opens none.
        int notifyMode = downloadSettings.optInt(decode(359, 386, 22491), 0);
        if (notifyMode == 1 || notifyMode == 3) {
            // A slot is only moved from -1 (disabled) to 0 (free). A slot that already holds a
            // notification id from an earlier service instance keeps that id.
            if (primaryNotifyId == -1) {
                primaryNotifyId = 0;
            }
        }
        if (notifyMode == 2 || notifyMode == 3) {
            if (secondaryNotifyId == -1) {
                secondaryNotifyId = 0;
            }
        }

        ongoingOnly = downloadSettings.optBoolean(decode(386, 419, 28993), false);

        throttleEnabled = downloadSettings.optBoolean(decode(419, 434, 21727), false);
        throttleIntervalMs = downloadSettings.optLong(decode(434, 458, 27529), DEFAULT_THROTTLE_INTERVAL_MS);
        // Values outside 0 to 1200 ms fall back to 900 ms. For example, a configured 5000 becomes
        // 900.
        if (throttleIntervalMs < 0 || throttleIntervalMs > MAX_THROTTLE_INTERVAL_MS) {
            throttleIntervalMs = DEFAULT_THROTTLE_INTERVAL_MS;
        }
    }

    private HandlerThread handlerThread;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit() stops the looper without running messages still in its queue. Notifications that
        // were delayed but not yet shown are therefore dropped when the service is destroyed.
        if (this.handlerThread != null) {
            try {
                this.handlerThread.quit();
            } catch (Throwable ignore) {
            }
            this.handlerThread = null;
            this.handler = null;
        }
    }

    /**
     * Binding is not supported, so the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a string from the chars cipherData[i] up to cipherData[i2 - 1], each XORed with the
     * key i3. The result has i2 - i characters, so decode(337, 359, k) yields 22 characters.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (cipherData[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Character data for decode. Each call reads its own index range with its own key, so ranges
     * must not be shifted or resized independently.
     */
    private static short[] cipherData = new short[]{(short) 8228, (short) 8226, (short) 8233, (short) 8304, (short) 8228, (short) 8255, (short) 8304, (short) 8227, (short) 8228, (short) 8255, (short) 8224, (short) 8214, (short) 8255, (short) 8226, (short) 8245, (short) 8247, (short) 8226, (short) 8255, (short) 8229, (short) 8254, (short) 8244, (short) 8304, (short) 8231, (short) 8248, (short) 8245, (short) 8254, (short) 8304, (short) 8249, (short) 8227, (short) 8304, (short) 8254, (short) 8255, (short) 8228, (short) 8304, (short) 8214, (short) 8255, (short) 8226, (short) 8245, (short) 8247, (short) 8226, (short) 8255, (short) 8229, (short) 8254, (short) 8244, (short) 8316, (short) 8304, (short) 8249, (short) 8244, (short) 8304, (short) 8301, (short) 8304, (short) 3920, (short) 3932, (short) 3861, (short) 3855, (short) 3893, (short) 3858, (short) 3864, (short) 3865, (short) 3852, (short) 3865, (short) 3858, (short) 3864, (short) 3865, (short) 3858, (short) 3848, (short) 3884, (short) 3854, (short) 3859, (short) 3871, (short) 3865, (short) 3855, (short) 3855, (short) 3932, (short) 3905, (short) 3932, (short) 6572, (short) 6567, (short) 6539, (short) 6569, (short) 6566, (short) 6571, (short) 6573, (short) 6564, (short) 6628, (short) 6632, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6645, (short) 6632, (short) 6587, (short) 6588, (short) 6567, (short) 6584, (short) 6542, (short) 6567, (short) 6586, (short) 6573, (short) 6575, (short) 6586, (short) 6567, (short) 6589, (short) 6566, (short) 6572, (short) 6632, (short) 6561, (short) 6572, (short) 6632, (short) 6645, (short) 6632, (short) 1952, (short) 1964, (short) 2021, (short) 2047, (short) 1989, (short) 2018, (short) 2024, (short) 2025, (short) 2044, (short) 2025, (short) 2018, (short) 2024, (short) 2025, (short) 2018, (short) 2040, (short) 2012, (short) 2046, (short) 2019, (short) 2031, (short) 2025, (short) 2047, (short) 2047, (short) 1964, (short) 1969, (short) 1964, (short) 6524, (short) 6519, (short) 6491, (short) 6521, (short) 6518, (short) 6523, (short) 6525, (short) 6516, (short) 6452, (short) 6456, (short) 6509, (short) 6504, (short) 6524, (short) 6521, (short) 6508, (short) 6525, (short) 6486, (short) 6519, (short) 6508, (short) 6513, (short) 6526, (short) 6513, (short) 6523, (short) 6521, (short) 6508, (short) 6513, (short) 6519, (short) 6518, (short) 6456, (short) 6513, (short) 6524, (short) 6456, (short) 6437, (short) 6456, (short) 2358, (short) 2365, (short) 2332, (short) 2365, (short) 2342, (short) 2363, (short) 2356, (short) 2347, (short) 2430, (short) 2418, (short) 2337, (short) 2342, (short) 2355, (short) 2336, (short) 2342, (short) 2324, (short) 2365, (short) 2336, (short) 2359, (short) 2357, (short) 2336, (short) 2365, (short) 2343, (short) 2364, (short) 2358, (short) 2430, (short) 2418, (short) 2415, (short) 2415, (short) 2415, (short) 2415, (short) 2415, (short) 2415, (short) 2415, (short) 2415, (short) 2418, (short) 2363, (short) 2358, (short) 2418, (short) 2415, (short) 2418, (short) 326, (short) 330, (short) 259, (short) 281, (short) 291, (short) 260, (short) 270, (short) 271, (short) 282, (short) 271, (short) 260, (short) 270, (short) 271, (short) 260, (short) 286, (short) 314, (short) 280, (short) 261, (short) 265, (short) 271, (short) 281, (short) 281, (short) 330, (short) 343, (short) 330, (short) 3142, (short) 3149, (short) 3180, (short) 3149, (short) 3158, (short) 3147, (short) 3140, (short) 3163, (short) 3096, (short) 3074, (short) 3137, (short) 3139, (short) 3148, (short) 3185, (short) 3158, (short) 3139, (short) 3152, (short) 3158, (short) 3172, (short) 3149, (short) 3152, (short) 3143, (short) 3141, (short) 3152, (short) 3149, (short) 3159, (short) 3148, (short) 3142, (short) 3074, (short) 3103, (short) 3074, (short) 3158, (short) 3152, (short) 3159, (short) 3143, (short) 3086, (short) 3074, (short) 3136, (short) 3159, (short) 3158, (short) 3074, (short) 3154, (short) 3152, (short) 3149, (short) 3162, (short) 3163, (short) 3074, (short) 3137, (short) 3139, (short) 3148, (short) 3074, (short) 3148, (short) 3149, (short) 3158, (short) 3074, (short) 3153, (short) 3158, (short) 3139, (short) 3152, (short) 3158, (short) 3172, (short) 3149, (short) 3152, (short) 3143, (short) 3141, (short) 3152, (short) 3149, (short) 3159, (short) 3148, (short) 3142, (short) 3086, (short) 3074, (short) 3147, (short) 3153, (short) 3179, (short) 3148, (short) 3142, (short) 3143, (short) 3154, (short) 3143, (short) 3148, (short) 3142, (short) 3143, (short) 3148, (short) 3158, (short) 3186, (short) 3152, (short) 3149, (short) 3137, (short) 3143, (short) 3153, (short) 3153, (short) 3074, (short) 3103, (short) 3074, (short) 30111, (short) 30132, (short) 30124, (short) 30133, (short) 30135, (short) 30132, (short) 30138, (short) 30143, (short) 30142, (short) 30121, (short) 30101, (short) 30132, (short) 30127, (short) 30130, (short) 30141, (short) 30114, (short) 30095, (short) 30131, (short) 30121, (short) 30142, (short) 30138, (short) 30143, (short) 22463, (short) 22452, (short) 22444, (short) 22453, (short) 22455, (short) 22452, (short) 22458, (short) 22463, (short) 22404, (short) 22440, (short) 22462, (short) 22441, (short) 22445, (short) 22450, (short) 22456, (short) 22462, (short) 22404, (short) 22461, (short) 22452, (short) 22441, (short) 22462, (short) 22460, (short) 22441, (short) 22452, (short) 22446, (short) 22453, (short) 22463, (short) 28975, (short) 28974, (short) 28975, (short) 28958, (short) 28966, (short) 28974, (short) 28968, (short) 28975, (short) 28966, (short) 28958, (short) 28975, (short) 28974, (short) 28981, (short) 28968, (short) 28967, (short) 28968, (short) 28962, (short) 28960, (short) 28981, (short) 28968, (short) 28974, (short) 28975, (short) 28958, (short) 28967, (short) 28974, (short) 28979, (short) 28964, (short) 28966, (short) 28979, (short) 28974, (short) 28980, (short) 28975, (short) 28965, (short) 21681, (short) 21680, (short) 21675, (short) 21686, (short) 21689, (short) 21670, (short) 21632, (short) 21675, (short) 21680, (short) 21680, (short) 21632, (short) 21689, (short) 21694, (short) 21676, (short) 21675, (short) 27623, (short) 27622, (short) 27645, (short) 27616, (short) 27631, (short) 27616, (short) 27626, (short) 27624, (short) 27645, (short) 27616, (short) 27622, (short) 27623, (short) 27606, (short) 27645, (short) 27616, (short) 27620, (short) 27628, (short) 27606, (short) 27646, (short) 27616, (short) 27623, (short) 27629, (short) 27622, (short) 27646, (short) 5106, (short) 5081, (short) 5057, (short) 5080, (short) 5082, (short) 5081, (short) 5079, (short) 5074, (short) 5112, (short) 5081, (short) 5058, (short) 5087, (short) 5072, (short) 5087, (short) 5077, (short) 5079, (short) 5058, (short) 5087, (short) 5081, (short) 5080, (short) 5093, (short) 5075, (short) 5060, (short) 5056, (short) 5087, (short) 5077, (short) 5075};
    /**
     * Log tag, built once when the class loads.
     */
    private static String TAG = decode(458, 485, 5046);

    @Override
    public int onStartCommand(final Intent intent, int i, int i2) {
        if (intent != null) {
            final String action = intent.getAction();
            // An intent with no action, or one that arrives while handler is null, is ignored.
            if (!TextUtils.isEmpty(action) && this.handler != null) {
                this.handler.post(new NotificationCommandTask(this, intent, action));
                // START_NOT_STICKY on both paths, so the system never restarts the service with a
                // null intent.
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Handles notification id i. If i holds a slot, the slot is freed and foreground is stopped
     * before the notification is cancelled. If the feature is still enabled, a replacement is then
     * promoted. Any other id is simply cancelled.
     */
    final void cancelNotification(NotificationManager notificationManager, int i) {
        boolean secondaryStatus = false;
        if (primaryNotifyId == i || secondaryNotifyId == i) {
            boolean isSecondary;
            // isSecondary records which slot was freed, so that any replacement is drawn from the
            // same kind of download.
            if (primaryNotifyId == i) {
                primaryNotifyId = 0;
                isSecondary = false;
            } else {
                secondaryNotifyId = 0;
                isSecondary = true;
            }
            try {
                DownloadStorage handler = DownloadDispatcher.getInstance().getHandler(i);
                // If the handler is not in the foreground when its slot is released, foreground
                // use is switched off for the rest of the process. Nothing here sets
                // notificationsEnabled back to true.
                if (!handler.isServiceForeground()) {
                    notificationsEnabled = false;
                    Logger.warn(TAG, new StringBuilder(DownloadNotificationService.decode(0, 51, 8272)).append(i).append(DownloadNotificationService.decode(51, 76, 3964)).append(isSecondary).toString());
                }
                Logger.info(TAG, new StringBuilder(DownloadNotificationService.decode(76, 117, 6600)).append(i).append(DownloadNotificationService.decode(117, 142, 1932)).append(isSecondary).toString());
                // Removing the notification along with the foreground state leaves the cancel call
                // below to clear any copy still posted.
                handler.stopForeground(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                notificationManager.cancel(i);
            } catch (Throwable ignore) {
            }
            ActiveNotification nextActiveNotification;
            if (notificationsEnabled) {
                try {
                    // 从后往前找一条同类型、可接替前台位置的通知
                    nextActiveNotification = null;
                    SparseArray<ActiveNotification> notifications = DownloadNotificationManager.getInstance().getAllNotifications();
                    if (notifications != null) {
                        // The scan runs from the highest index down and stops at the first match,
                        // which is the last suitable entry in the array.
                        for (int index = notifications.size() - 1; index >= 0; index--) {
                            ActiveNotification candidate = notifications.valueAt(index);
                            if (candidate != null) {
                                int candidateId = candidate.getId();
                                // A candidate must differ from i and from both slot holders and be
                                // ongoing. Its slot kind, meaning status 1 outside the main
                                // process, must also equal the kind of the freed slot.
                                if (candidateId != i && candidateId != primaryNotifyId && candidateId != secondaryNotifyId && candidate.isOngoing()
                                        && (DownloadDispatcher.getInstance().getDownloadStatus(candidate.getId()) == 1 && !DownloadUtils.isMainProcess()) == isSecondary) {
                                    nextActiveNotification = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (nextActiveNotification != null) {
                        // From here on, i refers to the promoted notification rather than the one
                        // being cancelled.
                        i = nextActiveNotification.getId();
                        try {
                            // The candidate's current posting is cancelled first, so it is posted
                            // afresh when it is rebuilt below.
                            notificationManager.cancel(i);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        DownloadTaskRegistry.getInstance(this);
                        // secondaryStatus is passed to updateNotification and is true only when
                        // the registry reports status 1 for the candidate.
                        if (DownloadTaskRegistry.getDownloadStatus(i) == 1) {
                            secondaryStatus = true;
                        }
                        Logger.info(TAG, DownloadNotificationService.decode(142, 176, 6424) + i);
                        nextActiveNotification.updateNotification(null, secondaryStatus);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                notificationManager.cancel(i);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Tries to put notification i into a free foreground slot, then always posts it. For example,
     * with primary 0, secondary -1, id 5, an ongoing notification and a channel on API 26 and
     * above, a download outside status 1 takes the primary slot: primaryNotifyId becomes 5 and the
     * handler starts foreground.
     */
    final void showNotification(NotificationManager notificationManager, int i, Notification notification) {
        // Foreground needs all of the following: the feature is enabled, i is not already a slot
        // holder, at least one slot is 0, and the notification is ongoing when ongoingOnly is set.
        // On API 26 and above, the notification also needs a channel. An id of 0 never qualifies
        // while a slot is 0.
        boolean canUseForeground = notificationsEnabled && primaryNotifyId != i && secondaryNotifyId != i && (primaryNotifyId == 0 || secondaryNotifyId == 0) && (!ongoingOnly || (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) && (Build.VERSION.SDK_INT < 26 || !TextUtils.isEmpty(notification.getChannelId()));
        if (canUseForeground) {
            try {
                boolean isSecondary;
                boolean slotTaken;
                // The same rule as in cancelNotification decides which slot kind this download
                // needs.
                if (DownloadDispatcher.getInstance().getDownloadStatus(i) == 1 && !DownloadUtils.isMainProcess()) {
                    isSecondary = true;
                } else {
                    isSecondary = false;
                }
                // A disabled slot (-1) or an occupied slot counts as taken, so the notification is
                // posted without foreground.
                if (!isSecondary && primaryNotifyId == 0) {
                    slotTaken = false;
                } else if (isSecondary && secondaryNotifyId == 0) {
                    slotTaken = false;
                } else {
                    slotTaken = true;
                }
                if (!slotTaken) {
                    DownloadStorage handler = DownloadDispatcher.getInstance().getHandler(i);
                    // If the handler's service is not alive or is already in the foreground, the
                    // slot is left free and only a log line is written.
                    if (!handler.isServiceAlive() || handler.isServiceForeground()) {
                        Logger.info(TAG, DownloadNotificationService.decode(242, 337, 3106) + isSecondary);
                    } else {
                        Logger.info(TAG, new StringBuilder(DownloadNotificationService.decode(176, 217, 2386)).append(i).append(DownloadNotificationService.decode(217, 242, 362)).append(isSecondary).toString());
                        // The slot is recorded before startForeground. A failure inside
                        // startForeground is caught below and leaves the slot holding i.
                        if (isSecondary) {
                            secondaryNotifyId = i;
                        } else {
                            primaryNotifyId = i;
                        }
                        handler.startForeground(i, notification);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ((primaryNotifyId == i || secondaryNotifyId == i) && ongoingOnly && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            cancelNotification(notificationManager, i);
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // lastNotifyTime only moves forward, so a future time set by notifyWithThrottle is
            // kept.
            if (lastNotifyTime < currentTimeMillis) {
                lastNotifyTime = currentTimeMillis;
            }
            notificationManager.notify(i, notification);
        } catch (Throwable ignore) {
        }
    }

    // 按节流间隔延迟显示通知,最多延迟 20 秒
    static void notifyWithThrottle(DownloadNotificationService service, NotificationManager notificationManager, int i, Notification notification) {
        // The delay is the interval minus the time since the last show or scheduled show, clamped
        // to 0 through 20000 ms. For example, with a 900 ms interval and a show 300 ms ago, the
        // delay is 600 ms.
        long delay = throttleIntervalMs - (System.currentTimeMillis() - lastNotifyTime);
        if (delay <= 0) {
            delay = 0;
        }
        if (delay > 20000) {
            delay = 20000;
        }
        // Setting lastNotifyTime to the due time chains later calls. In the example above, an
        // immediate second call gets 900 - (now - (now + 600)) = 1500 ms, so it is queued 900 ms
        // after the first.
        lastNotifyTime = lastScheduledTime = System.currentTimeMillis() + delay;
        if (delay <= 0) {
            // With no delay, the notification is shown on the calling thread.
            service.showNotification(notificationManager, i, notification);
            return;
        }
        Handler handler = service.handler;
        // If the handler is gone, the notification is dropped, but lastNotifyTime has already
        // moved forward.
        if (handler != null) {
            handler.postDelayed(new ThrottledNotifyTask(service, notificationManager, i, notification), delay);
        }
    }

    /**
     * Fallback interval, used when the setting is missing or out of range.
     */
    private static final long DEFAULT_THROTTLE_INTERVAL_MS = 900;
    /**
     * Upper bound accepted for the configured interval.
     */
    private static final long MAX_THROTTLE_INTERVAL_MS = 1200;

    /**
     * Primary foreground slot: -1 means disabled, 0 means free, and any other value is the id that
     * holds it.
     */
    private static int primaryNotifyId = -1;
    /**
     * Secondary foreground slot, with the same encoding as the primary slot. It is used for
     * downloads with status 1 outside the main process.
     */
    private static int secondaryNotifyId = -1;
    /**
     * Cleared by cancelNotification when a released handler was not in the foreground, which
     * blocks all later foreground use and promotion.
     */
    private static boolean notificationsEnabled = true;
    /**
     * When true, only notifications flagged FLAG_ONGOING_EVENT may hold a slot, and a holder that
     * drops the flag is released.
     */
    private static boolean ongoingOnly = false;
    static boolean throttleEnabled = false;
    /**
     * Minimum spacing between throttled posts, in milliseconds, checked in onCreate.
     */
    static long throttleIntervalMs = DEFAULT_THROTTLE_INTERVAL_MS;
    /**
     * Time of the latest show, or the time the latest throttled post is due. It is volatile
     * because it is written from both the caller's thread and the handler thread.
     */
    static volatile long lastNotifyTime = 0L;
    /**
     * Due time of the most recent throttled post, set together with lastNotifyTime.
     */
    static volatile long lastScheduledTime = 0L;

}

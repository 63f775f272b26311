/*
 * Receives commands from download notifications and dispatches them on the intent's action. One
 * group of actions handles deletion, install, cancel and shown events. Another pauses, resumes,
 * restarts or installs a task, chosen by a handle-method extra and the task's status, and two more
 * post a ClearTasksRunnable to the cache executor. Task data and per-task callbacks come from
 * DownloadTaskRegistry, which the code re-initialises with this context before reading, and the
 * app-level AppDownloadListener comes from DownloadLauncher. Install reports go through
 * installDownloadedApk, which parses the saved APK off the main thread.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.socialbase.appdownloader.apk.parser.ApkPackageParser;
import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.io.File;

public class DownloadHandlerService extends Service {

    // XOR-encoded string table, decoded by decode(start, end, key)
    private static short[] encodedStrings = {-6682, -6681, -6694, -6659, -6680, -6661, -6659, -6710, -6682, -6684, -6684, -6680,
            -6681, -6675, -3135, -3108, -3120, -3114, -3131, -3077, -3129, -3128, -3123, -3129, -3121, -3077, -3136,
            -3125, -3117, -3126, -3128, -3125, -3131, -3136, -3077, -3123, -3136, -3113, -13986, -14013, -14001, -14007,
            -13990, -13980, -13992, -13993, -13998, -13992, -14000, -13980, -13985, -13996, -14004, -13995, -13993,
            -13996, -13990, -13985, -13980, -14001, -14014, -14005, -13986, -120, -121, -115, -101, -122, -128, -115,
            -57, -102, -102, -57, -128, -121, -99, -116, -121, -99, -57, -120, -118, -99, -128, -122, -121, -57, -83,
            -90, -66, -89, -91, -90, -88, -83, -74, -90, -71, -84, -89, -5580, -5573, -5583, -5593, -5574, -5572, -5583,
            -5509, -5594, -5594, -5509, -5572, -5573, -5599, -5584, -5573, -5599, -5509, -5580, -5578, -5599, -5572,
            -5574, -5573, -5509, -5615, -5606, -5630, -5605, -5607, -5606, -5612, -5615, -5622, -5615, -5616, -5607,
            -5616, -5631, -5616, -4799, -4786, -4796, -4782, -4785, -4791, -4796, -4850, -4781, -4781, -4850, -4791,
            -4786, -4780, -4795, -4786, -4780, -4850, -4799, -4797, -4780, -4791, -4785, -4786, -4850, -4764, -4753,
            -4745, -4754, -4756, -4753, -4767, -4764, -4737, -4760, -4759, -4764, -4763, -5249, -5264, -5254, -5268,
            -5263, -5257, -5254, -5328, -5267, -5267, -5328, -5257, -5264, -5270, -5253, -5264, -5270, -5328, -5249,
            -5251, -5270, -5257, -5263, -5264, -5328, -5286, -5295, -5303, -5296, -5294, -5295, -5281, -5286, -5311,
            -5283, -5294, -5289, -5283, -5291, -13076, -13075, -13091, -13078, -13077, -13082, -13081, -13091, -13076,
            -13075, -13066, -13077, -13084, -13077, -13087, -13085, -13066, -13077, -13075, -13076, -1607, -1610, -1604,
            -1622, -1609, -1615, -1604, -1546, -1615, -1610, -1620, -1603, -1610, -1620, -1546, -1607, -1605, -1620,
            -1615, -1609, -1610, -1546, -1638, -1641, -1641, -1652, -1657, -1637, -1641, -1643, -1656, -1644, -1635,
            -1652, -1635, -1636, -3632, -3617, -3627, -3645, -3618, -3624, -3627, -3681, -3624, -3617, -3643, -3628,
            -3617, -3643, -3681, -3632, -3630, -3643, -3624, -3618, -3617, -3681, -3588, -3596, -3595, -3592, -3600,
            -3602, -3588, -3586, -3612, -3585, -3611, -3596, -3595, -3775, -3748, -3760, -3754, -3771, -3717, -3769,
            -3768, -3763, -3769, -3761, -3717, -3776, -3765, -3757, -3766, -3768, -3765, -3771, -3776, -3717, -3763,
            -3776, -3753, -8095, -8068, -8080, -8074, -8091, -8101, -8094, -8074, -8085, -8087, -8101, -8086, -8085,
            -8080, -8083, -8094, -8083, -8089, -8091, -8080, -8083, -8085, -8086, -4986, -4983, -4989, -4971, -4984,
            -4978, -4989, -4919, -4972, -4972, -4919, -4978, -4983, -4973, -4990, -4983, -4973, -4919, -4986, -4988,
            -4973, -4978, -4984, -4983, -4919, -4957, -4952, -4944, -4951, -4949, -4952, -4954, -4957, -4936, -4957,
            -4958, -4949, -4958, -4941, -4958, -12583, -12604, -12600, -12594, -12579, -12573, -12577, -12592, -12587,
            -12577, -12585, -12573, -12584, -12589, -12597, -12590, -12592, -12589, -12579, -12584, -12573, -12587,
            -12584, -12593, -2116, -2125, -2119, -2129, -2126, -2124, -2119, -2061, -2130, -2130, -2061, -2124, -2125,
            -2135, -2120, -2125, -2135, -2061, -2116, -2114, -2135, -2124, -2126, -2125, -2061, -2151, -2158, -2166,
            -2157, -2159, -2158, -2148, -2151, -2174, -2158, -2163, -2152, -2157, -5790, -5773, -5773, -5777, -5782,
            -5792, -5790, -5769, -5782, -5780, -5779, -5844, -5771, -5779, -5785, -5843, -5790, -5779, -5785, -5775,
            -5780, -5782, -5785, -5843, -5773, -5790, -5792, -5784, -5790, -5788, -5786, -5842, -5790, -5775, -5792,
            -5781, -5782, -5771, -5786, -5771, -5814, -5793, -5804, -5862, -5764, -5797, -5805, -5802, -5861, -13112,
            -13111, -13102, -13105, -13120, -13105, -13115, -13113, -13102, -13105, -13111, -13112, -13063, -13115,
            -13110, -13105, -13115, -13107, -13063, -13105, -13112, -13099, -13102, -13113, -13110, -13110, -13063,
            -13113, -13101, -13102, -13111, -13063, -13115, -13113, -13112, -13115, -13117, -13110, -13836, -13829,
            -13839, -13849, -13830, -13828, -13839, -13893, -13850, -13850, -13893, -13828, -13829, -13855, -13840,
            -13829, -13855, -13893, -13836, -13834, -13855, -13828, -13830, -13829, -13893, -13871, -13862, -13886,
            -13861, -13863, -13862, -13868, -13871, -13878, -13859, -13860, -13871, -13872, -4615, -4618, -4612, -4630,
            -4617, -4623, -4612, -4682, -4629, -4629, -4682, -4623, -4618, -4628, -4611, -4618, -4628, -4682, -4615,
            -4613, -4628, -4623, -4617, -4618, -4682, -4644, -4649, -4657, -4650, -4652, -4649, -4647, -4644, -4665,
            -4644, -4643, -4652, -4643, -4660, -4643, 5109, 5086, 5062, 5087, 5085, 5086, 5072, 5077, 5113, 5072, 5087,
            5077, 5085, 5076, 5059, 5090, 5076, 5059, 5063, 5080, 5074, 5076};

    /**
     * Tag for the debug log in onStartCommand, decoded once when the class loads from table
     * entries 623 up to 645, giving 22 characters.
     */
    private static String logTag = decode(623, 645, 5041);

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven through started
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, decode(0, 14, -6775));
        }
        // A null intent, or one with an empty action, skips all handling and goes straight to
        // stopSelf.
        if (intent != null) {
            String s = intent.getAction();
            if (!TextUtils.isEmpty(s)) {
                // Fetched once here and shared by the branches below as the app-level listener for
                // notification events. It may be null, and each use checks for that.
                AppDownloadListener appDownloadListener = DownloadLauncher.getInstance().getDeviceInfo();
                // Both extras default to 0 when absent. Id 0 then looks up task 0, and
                // handleMethod 0 falls through to the status switch in the click branch.
                int id = intent.getIntExtra(decode(14, 38, -3164), 0);
                int handleMethod = intent.getIntExtra(decode(38, 63, -14021), 0);
                DownloadTaskRegistry.init(this);
                // Per-task callback looked up once before branching and used by the shown-event
                // and click branches. The install path looks it up again by notifyId.
                DownloadCallback idDownloadListener = DownloadTaskRegistry.getDownloadCallback(id);
                // Three action constants lead into this branch. Inside, the same action is matched
                // again against further constants, each handled separately, and then checked once
                // more for the shown event after the try block.
                if (s.equals(decode(63, 101, -23)) || s.equals(decode(101, 141, -5547)) || s.equals(decode(141, 179, -4832))) {
                    Intent extraIntent = intent;
                    String extraAction = extraIntent.getAction();
                    try {
                        // The try block keys every lookup and notification call on notifyId, read
                        // from its own extra rather than reusing id. deleteApk defaults to false,
                        // and then no handler is consulted.
                        int notifyId = extraIntent.getIntExtra(decode(309, 333, -3804), 0);
                        boolean deleteApk = extraIntent.getBooleanExtra(decode(333, 356, -8188), false);
                        boolean deleteCache = false;
                        // Delete-style action. When deleteApk is set, a handler first gets the
                        // task through reject. The delete activity opens and the notification is
                        // cancelled only if reject did not return true.
                        if (decode(356, 396, -4889).equals(extraAction)) {
                            if (deleteApk) {
                                ChunkListener listenerHolder = DownloadDispatcher.getInstance().getDownloadInfo(notifyId);
                                // The task-specific handler from DownloadDispatcher wins, and the
                                // global one from DownloadCenter.getNetworkProvider is the
                                // fallback. If both are null, deleteCache stays false and the
                                // activity opens.
                                ChunkListener downloadHandleFileInfo = listenerHolder == null ? DownloadCenter.getNetworkProvider() : listenerHolder;

                                if (downloadHandleFileInfo != null) {
                                    // A throw from the registry or the handler is printed and
                                    // leaves deleteCache false, so the activity still opens.
                                    try {
                                        DownloadTaskRegistry.init(this);
                                        DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(notifyId);
                                        if (downloadInfo != null) {
                                            deleteCache = downloadHandleFileInfo.reject(downloadInfo);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            }

                            if (!deleteCache) {
                                Intent cancelActionIntent = new Intent(this, DownloadTaskDeleteActivity.class);
                                // The activity receives the task id through this extra so that it
                                // acts on the same task as the notification.
                                cancelActionIntent.putExtra(decode(396, 420, -12612), notifyId);
                                // An activity started from a Service context needs it, or
                                // startActivity throws.
                                cancelActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(cancelActionIntent);
                                DownloadNotificationManager downloadNotificationManager = DownloadNotificationManager.getInstance();
                                downloadNotificationManager.cancel(notifyId);
                            }

                        } else if (decode(420, 458, -2083).equals(extraAction)) {
                            DownloadTaskRegistry.init(this);
                            // Install-style action. info and listenerHolder are read once here and
                            // reused by the hand-off condition below.
                            DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(notifyId);
                            ChunkListener listenerHolder = DownloadDispatcher.getInstance().getDownloadInfo(notifyId);
                            // Hand-off case. It needs deleteApk set, a known task whose MIME type
                            // equals the decoded constant, a registered handler, and AppInstaller
                            // reporting the app as installed. Then the handler's accept takes
                            // over, and none of the install, listener or notification steps below
                            // run.
                            if (deleteApk && info != null && decode(458, 497, -5885).equals(info.getMimeType()) && listenerHolder != null && AppInstaller.isAppAlreadyInstalled(this, info)) {
                                listenerHolder.accept(info);
                            } else {
                                deleteCache = false;
                                if (deleteApk) {
                                    // Unlike the delete path, there is no fallback to the global
                                    // provider here. With no task-specific handler, verify is not
                                    // called and deleteCache stays false, so the built-in
                                    // installer runs.
                                    ChunkListener listener2 = DownloadDispatcher.getInstance().getDownloadInfo(notifyId);
                                    if (listener2 != null) {
                                        try {
                                            DownloadTaskRegistry.init(this);
                                            DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(notifyId);
                                            if (downloadInfo != null) {
                                                deleteCache = listener2.verify(downloadInfo);
                                            }
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                }

                                boolean cancelNotification = false;
                                // The built-in installer runs only when no handler claimed the
                                // install. A return of 0 from installDownloadedTask shows the toast.
                                if (!deleteCache && AppInstaller.installDownloadedTask(this, notifyId, true) == 0) {
                                    // Duration 0 is Toast.LENGTH_SHORT.
                                    Toast.makeText(DownloadHandlerService.this, decode(497, 507, -5830), 0).show();
                                }
                                // Both listeners are read fresh here, and the per-task one is
                                // keyed by notifyId, not by the id extra used before branching.
                                AppDownloadListener outListener = DownloadLauncher.getInstance().getDeviceInfo();
                                DownloadTaskRegistry.init(this);
                                DownloadCallback inListener = DownloadTaskRegistry.getDownloadCallback(notifyId);

                                // Listeners are told only when at least one exists and the task is
                                // known. installDownloadedApk repeats the same checks itself.
                                if ((outListener != null || inListener != null) && info != null) {
                                    installDownloadedApk(outListener, info);
                                }

                                DownloadNotification downloadNotify;
                                // A per-task setting, defaulting to 1, decides what happens to the
                                // notification. If it is 0 and a notification exists for notifyId,
                                // that notification is reset and redrawn with status -3 and kept.
                                // Otherwise it is cancelled: with the setting absent, the value is
                                // 1 and the cancel runs.
                                if (DownloadSettings.obtain(notifyId).optInt(decode(507, 545, -13146), 1) == 0
                                        && (downloadNotify = DownloadNotificationManager.getInstance().getNotification(notifyId)) != null) {
                                    downloadNotify.reset();
                                    downloadNotify.updateNotification(-3, null, false, true);
                                } else {
                                    cancelNotification = true;
                                }

                                if (cancelNotification) {
                                    DownloadNotificationManager downloadNotificationManager = DownloadNotificationManager.getInstance();
                                    downloadNotificationManager.cancel(notifyId);
                                }
                            }

                        } else if (decode(545, 583, -13931).equals(extraAction)) {
                            // This third inner action only cancels the notification for notifyId.
                            DownloadNotificationManager downloadNotificationManager = DownloadNotificationManager.getInstance();
                            downloadNotificationManager.cancel(notifyId);
                        }
                    } catch (Exception e) {
                        // Exceptions from the three inner paths are printed and dropped, so the
                        // shown-event check and stopSelf still run.
                        e.printStackTrace();
                    }
                    // Runs after the try block even if the inner handling threw. It keys on id,
                    // not notifyId, marks the notification as shown, and sends event 7 to each
                    // listener that exists.
                    if (s.equals(decode(583, 623, -4712))) {
                        DownloadTaskRegistry.init(this);
                        DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(id);
                        if (downloadInfo != null) {
                            downloadInfo.onNotificationShown();
                            if (appDownloadListener != null) {
                                downloadInfo.getStatus();
                                appDownloadListener.onNotificationEvent(id, 7);
                            }
                            if (idDownloadListener != null) {
                                idDownloadListener.onEvent(7, downloadInfo, "", "");
                            }
                        }

                    }
                } else if (s.equals(decode(179, 218, -5346))) {
                    DownloadTaskRegistry.init(this);
                    DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(id);
                    if (downloadInfo != null) {
                        int status = downloadInfo.getStatus();
                        if (status == -3) {

                            AppInstaller.installDownloadedTask(this, id, true);
                            installDownloadedApk(appDownloadListener, downloadInfo);

                        } else if (status != 0) {

                            //允许继续下载
                            if (handleMethod == 1 || handleMethod == 4) {
                                // Only a status that DownloadStatusUtils.isRetryable accepts is
                                // resumed. The reserve-Wi-Fi flag is dropped first, then the
                                // registry resumes the task and event 5 goes to each listener
                                // present.
                                if (DownloadStatusUtils.isRetryable(status)) {
                                    resumeDownload(downloadInfo);
                                    DownloadTaskRegistry.init(this);
                                    DownloadTaskRegistry.resume(id);
                                    if (appDownloadListener != null) {
                                        downloadInfo.getStatus();
                                        appDownloadListener.onNotificationEvent(id, 5);
                                    }
                                    if (idDownloadListener != null) {
                                        idDownloadListener.onEvent(5, downloadInfo, "", "");
                                    }
                                }
                            } else if (handleMethod == 2) {
                                DownloadTaskRegistry.init(this);
                                // handleMethod 2 pauses whatever the status is and reports event
                                // 6.
                                DownloadTaskRegistry.pause(id);
                                if (appDownloadListener != null) {
                                    downloadInfo.getStatus();
                                    appDownloadListener.onNotificationEvent(id, 6);
                                }
                                if (idDownloadListener != null) {
                                    idDownloadListener.onEvent(6, downloadInfo, "", "");
                                }
                            } else if (handleMethod == 3) {
                                // handleMethod 3 restarts only tasks with status -1 or -4, and
                                // leaves other statuses as they are.
                                if (status == -1 || status == -4) {
                                    DownloadTaskRegistry.init(this);
                                    DownloadTaskRegistry.restart(id);
                                }
                            } else {
                                // Any other handleMethod, 0 included, lets the task's status pick
                                // the action. The switch re-reads the status and uses
                                // downloadInfo.getId() rather than the id extra.
                                int downloadId = downloadInfo.getId();
                                switch (downloadInfo.getStatus()) {
                                    // Statuses -4 and -1 restart the task, the same rule as
                                    // handleMethod 3.
                                    case -4:
                                    case -1:
                                        DownloadTaskRegistry.init(this);
                                        DownloadTaskRegistry.restart(downloadId);
                                        break;
                                    case -3:
                                        AppInstaller.installDownloadedTask(this, downloadId, true);
                                        installDownloadedApk(appDownloadListener, downloadInfo);
                                        break;
                                    // Status -2 pauses the task and reports event 6, as
                                    // handleMethod 2 does.
                                    case -2:
                                        DownloadTaskRegistry.init(this);
                                        DownloadTaskRegistry.pause(downloadId);
                                        if (appDownloadListener != null) {
                                            downloadInfo.getStatus();
                                            appDownloadListener.onNotificationEvent(downloadId, 6);
                                        }
                                        if (idDownloadListener != null) {
                                            idDownloadListener.onEvent(6, downloadInfo, "", "");
                                        }
                                        break;
                                    // Statuses 1 to 5 resume the task. Here the registry resume
                                    // comes before resumeDownload, the reverse of the order on the
                                    // handleMethod 1 and 4 path.
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        DownloadTaskRegistry.init(this);
                                        DownloadTaskRegistry.resume(downloadId);
                                        resumeDownload(downloadInfo);
                                        if (appDownloadListener != null) {
                                            downloadInfo.getStatus();
                                            appDownloadListener.onNotificationEvent(downloadId, 5);
                                        }
                                        if (idDownloadListener != null) {
                                            idDownloadListener.onEvent(5, downloadInfo, "", "");
                                        }
                                        break;
                                    // Any status value not listed above is ignored.
                                    default:
                                        break;
                                }
                            }

                            // For any handled status other than 0 and -3, the notification for id
                            // is cancelled and removed from the manager. This needs the task to
                            // allow notifications and a per-task setting, defaulting to 0, to
                            // equal 0.
                            if (downloadInfo.canShowNotification()
                                    && DownloadSettings.obtain(id).optInt(decode(218, 238, -13182), 0) == 0) {
                                DownloadNotificationManager downloadNotificationManager = DownloadNotificationManager.getInstance();
                                downloadNotificationManager.cancel(id);

                                downloadNotificationManager = DownloadNotificationManager.getInstance();
                                downloadNotificationManager.remove(id);
                            }

                        }
                    }
                } else if (s.equals(decode(238, 274, -1576))) {
                    // Both remaining actions post a ClearTasksRunnable to the cache executor, so
                    // the data is cleared off the main thread while this method goes on to
                    // stopSelf.
                    DownloadCenter.getCacheExecutor().execute(new ClearTasksRunnable(this));
                } else if (s.equals(decode(274, 309, -3663))) {
                    DownloadCenter.getCacheExecutor().execute(new ClearTasksRunnable(this));
                }
            }
        }

        // Reached after any branch completes. START_NOT_STICKY tells the system not to recreate
        // the service with a null intent after it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Output char i is table entry start+i XORed with key and cast to char, so the result has end
     * minus start characters. For example, decode(0, 14, -6775) gives a 14-character string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    private void resumeDownload(DownloadInfo info) {
        // Only the reserve-Wi-Fi flag changes, and only while a network is connected. When
        // offline, the info is left untouched, and the callers resume the task either way.
        if (DownloadUtils.isNetworkConnected(getApplicationContext())) {
            if (info.isReserveWifi()) {
                info.setReserveWifi(false);
            }
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any onStartCommand, so the DownloadCenter calls made there follow init with
        // this service.
        DownloadCenter.init(this);
    }

    /**
     * Reports an install as event 3 to the app-level listener and to the task's callback. It
     * returns early for a null info, or when neither listener exists, so no work is posted with
     * nobody to tell.
     */
    private void installDownloadedApk(AppDownloadListener listener, DownloadInfo info) {
        if(info == null) {
            return;
        }
        DownloadTaskRegistry.init(this);
        final DownloadCallback downloadListener = DownloadTaskRegistry.getDownloadCallback(info.getId());
        if (listener == null && downloadListener == null) {
            return;
        }

        // Parsing the APK reads the file, so this runs on the cache executor. info and both
        // listeners are captured by the runnable.
        DownloadCenter.getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is reported when no file exists at the save path under the task's
                    // name.
                    File f = new File(info.getSavePath(), info.getName());
                    if (f.exists()) {
                        try {
                            // The package name stays empty when there is no app context or parsing
                            // returns null. The callback still fires with the empty name.
                            String pkg = "";
                            Context context = DownloadCenter.getAppContext();
                            if (context != null) {
                                PackageInfo packageInfo = ApkPackageParser.parsePackageInfo(context, f, AppInstaller.getPackageInstallFlags());
                                pkg = packageInfo == null ? "" : packageInfo.packageName;
                            }
                            if (listener != null) {
                                listener.onNotificationEvent(info.getId(), 3);
                            }
                            if (downloadListener != null) {
                                downloadListener.onEvent(3, info, pkg, "");
                            }

                        } catch (Exception e) {
                            // A parse or listener failure is printed and dropped, and the other
                            // listener is then skipped if it had not yet been called.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // The outer catch also covers the File constructor and the exists check.
                    e.printStackTrace();
                }
            }
        });
    }


}

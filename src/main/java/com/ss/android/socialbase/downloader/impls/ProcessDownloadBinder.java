/*
 * Bridges download requests from the host process to a download service running in a separate
 * process, reached through a bound Binder interface. While no interface is held, dispatchTask
 * hands builders to queueDownload and calls bindDownloadService. onServiceConnected stores the
 * remote interface, replays a recorded process state and sends every builder left in pendingTasks.
 * On older platform levels, in the main process and with a flag set, a death recipient schedules a
 * limited number of rebinds, and the connection that follows such a rebind passes interrupted
 * independent-process downloads back to the download listener. onServiceDisconnected and
 * onBindingDied clear the interface, so later calls queue or bind again.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.base.DownloadEnv;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceBinder;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ProcessCallback;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.RemoteBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ServiceConnection, so binding with this instance routes connect and disconnect
 * callbacks back into the same object whose downloaderService field the dispatch methods read.
 */
public class ProcessDownloadBinder extends DownloadServiceBinder implements ServiceConnection {
    /**
     * Character table read only through decode with a start index, an exclusive end index and a
     * key; every call site depends on fixed offsets, so inserting or removing entries changes the
     * text that every later slice yields.
     */
    private static short[] ENCODED = {8386, 8405, 8387, 8389, 8413, 8405, 8436, 8415, 8391, 8414, 8412, 8415, 8401, 8404,
            8405, 8386, 8416, 8386, 8415, 8403, 8405, 8387, 8387, 8420, 8401, 8387, 8411, 8438, 8415, 8386, 8436, 8409,
            8405, 8404, 8330, 8336, 7311, 7320, 7310, 7304, 7312, 7320, 7353, 7314, 7306, 7315, 7313, 7314, 7324, 7321,
            7320, 7311, 7341, 7311, 7314, 7326, 7320, 7310, 7310, 7337, 7324, 7310, 7318, 7355, 7314, 7311, 7353, 7316,
            7320, 7321, 7367, 7389, 7311, 7320, 7310, 7304, 7312, 7320, 7389, 7310, 7316, 7303, 7320, 7389, 7360, 8440,
            8439, 8422, 8385, 8442, 8433, 8425, 8432, 8434, 8433, 8447, 8442, 8443, 8428, 8385, 8442, 8444, 8385, 8429,
            8439, 8441, 8444, 8427, 8429, 2876, 2871, 2863, 2870, 2868, 2871, 2873, 2876, 2877, 2858, 2936, 2856, 2858,
            2871, 2875, 2877, 2859, 2859, 2936, 2859, 2849, 2870, 2875, 2936, 2876, 2873, 2860, 2873, 2874, 2873, 2859,
            2877, 2936, 2871, 2870, 2936, 2869, 2873, 2865, 2870, 2936, 2856, 2858, 2871, 2875, 2877, 2859, 2859, 2937,
            9405, 9394, 9379, 9348, 9384, 9394, 9404, 9401, 9390, 9384, 9348, 9407, 9396, 9388, 9397, 9399, 9396, 9402,
            9407, 9406, 9385, 9348, 9407, 9401, 5535, 5534, 5554, 5529, 5534, 5524, 5584, 5561, 5534, 5524, 5525, 5504,
            5525, 5534, 5524, 5525, 5534, 5508, 5556, 5535, 5511, 5534, 5532, 5535, 5521, 5524, 5554, 5529, 5534, 5524,
            5525, 5506, 1241, 1234, 1237, 1247, 1256, 1246, 1225, 1229, 1234, 1240, 1246, 8165, 8170, 8187, 8156, 8167,
            8172, 8180, 8173, 8175, 8172, 8162, 8167, 8166, 8177, 8156, 8167, 8161, 8156, 8176, 8170, 8164, 8161, 8182,
            8176, 6888, 6887, 6902, 6865, 6909, 6887, 6889, 6892, 6907, 6909, 6865, 6890, 6881, 6905, 6880, 6882, 6881,
            6895, 6890, 6891, 6908, 6865, 6890, 6892, 3648, 3654, 3661, 3696, 3675, 3651, 3674, 3672, 3675, 3669, 3664,
            3604, 3669, 3677, 3664, 3672, 3687, 3665, 3654, 3650, 3677, 3671, 3665, 3604, 3593, 3593, 3604, 3674, 3649,
            3672, 3672, 3598, -22247, -22248, -22235, -22253, -22268, -22272, -22241, -22251, -22253, -22219, -22247,
            -22248, -22248, -22253, -22251, -22270, -22253, -22254, -22186, -20553, -20554, -20597, -20547, -20566,
            -20562, -20559, -20549, -20547, -20581, -20553, -20554, -20554, -20547, -20549, -20564, -20547, -20548,
            -20488, -20551, -20559, -20548, -20556, -20597, -20547, -20566, -20562, -20559, -20549, -20547, -20487,
            -20507, -20554, -20563, -20556, -20556, -18356, -18404, -18423, -18430, -18424, -18427, -18430, -18421,
            -18376, -18419, -18401, -18425, -18401, -18366, -18401, -18427, -18410, -18423, -18346, -25496, -25495,
            -25516, -25502, -25483, -25487, -25490, -25500, -25502, -25533, -25490, -25484, -25500, -25496, -25495,
            -25495, -25502, -25500, -25485, -25502, -25501, -25561, 8966};
    /**
     * Must stay below ENCODED, because static initializers run in textual order and decode would
     * otherwise read a null array.
     */
    private static String TAG = decode(401, 402, 9064);
    
    /**
     * Null until onServiceConnected and again after a disconnect or binding death; each caller
     * checks it to choose between a direct remote call and queuing or rebinding.
     */
    private IDownloadService downloaderService;
    /**
     * Set by the delayed rebind runnable so that the next onServiceConnected posts the recovery
     * scan, and cleared right after that scan is posted.
     */
    private boolean pendingRestart;
    /**
     * Static, so the rebind limit and spacing hold for the whole process rather than per instance;
     * the shown code only increments it, so after five rebinds none is scheduled again.
     */
    private static int restartCount;
    private static long lastRestartTime;

    private ProcessCallback processCallback;
    /**
     * -1 means no state is waiting; setProcessState stores a value here while unbound, and
     * onServiceConnected passes it to retryTask.
     */
    private int pendingProcessState = -1;
    /**
     * Last connection passed to bindDownloadService, including null, and logged when the binder
     * dies.
     */
    private ServiceConnection boundConnection;
    /**
     * Death notifications can arrive on a binder thread, so rebind and recovery work are posted to
     * the main looper instead of running in the callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends one task to the remote service; when not connected it queues the task and starts a
     * bind, so the task goes out from onServiceConnected.
     */
    @Override
    public final void dispatchTask(DownloadConfigBuilder builder) {
        if (builder == null) {
            return;
        }

        Logger.debug(TAG, decode(273, 305, 3636) + (downloaderService == null));

        if (downloaderService == null) {
            queueDownload(builder);
            bindDownloadService(DownloadCenter.getAppContext(), this);
            return;
        }

        // Check, then recheck under the lock: removing this task's entry, keyed by
        // getDownloadCount, keeps the flush below from sending the same builder a second time.
        if (pendingTasks.get(builder.getDownloadCount()) != null) {
            synchronized (pendingTasks) {
                if (pendingTasks.get(builder.getDownloadCount()) != null) {
                    pendingTasks.remove(builder.getDownloadCount());
                }
            }
        }

        try {
            // If the remote call fails, the task is queued again and waits for the next flush.
            downloaderService.addDownloadInfo(RemoteBridge.toRemoteTaskInfo(builder));
        } catch (RemoteException e) {
            e.printStackTrace();
            queueDownload(builder);
            return;
        }
        // Cloning then clearing under the lock lets new arrivals queue into an empty map. The
        // copied tasks are only sent when a thread policy is configured; otherwise the cleared
        // entries are not resent here.
        synchronized (pendingTasks) {
            final SparseArray<DownloadConfigBuilder> tasks = pendingTasks.clone();
            pendingTasks.clear();
            ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
            if (threadPolicy != null) {
                int size = tasks.size();
                for (int i = 0; i < size; i++) {
                    final DownloadConfigBuilder pBuilder1 = tasks.get(tasks.keyAt(i));
                    if (pBuilder1 != null) {
                        try {
                            downloaderService.addDownloadInfo(RemoteBridge.toRemoteTaskInfo(pBuilder1));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Pausing is local. It calls syncMode with true for the task id and notifies the thread
     * policy, without any call to the remote service.
     */
    @Override
    public final void pauseTask(DownloadConfigBuilder builder) {
        if (builder == null) {
            return;
        }

        DownloadDispatcher.getInstance().syncMode(builder.getDownloadCount(), true);
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null) {
            threadPolicy.onTaskPaused(builder);
        }
    }

    /**
     * The interface is stored first so that the listener callbacks and the flush below see a live
     * service; connected and connecting are updated before parked tasks are drained.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(TAG, decode(305, 324, -22154));
        downloaderService = IDownloadService.Stub.asInterface(service);
        if (connectionListener != null) {
            connectionListener.onServiceConnected(service);
        }
        // Death watching is set up only below API level 26, only when flag 512 is set and only in
        // the main process; elsewhere a dead service is noticed only through onServiceDisconnected
        // or onBindingDied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && DownloadFlagUtils.hasFlag(512)
                && DownloadUtils.isMainProcess()) {
            try {
                service.linkToDeath(new IBinder.DeathRecipient() {
                    private final short[] encoded = {-22790, -22799, -22794, -22788, -22787, -22806, -22820, -22799,
                            -22787, -22788, -22878, -22856, -22795, -22837, -22787, -22806, -22802, -22799, -22789,
                            -22787, -22821, -22793, -22794, -22794, -22787, -22789, -22804, -22799, -22793, -22794,
                            -22856, -22875, -22856, 0};

                    @Override
                    public final void binderDied() {
                        Logger.warn(TAG, decode(0, 33, -22888) + boundConnection);
                        // rebind at most 5 times, at least 15 seconds apart
                        if (restartCount < 5) {
                            // Deaths within 15 seconds of the last scheduled rebind are ignored,
                            // not deferred. For example, a death 10000 ms after lastRestartTime
                            // schedules nothing, while one at 16000 ms schedules a rebind.
                            if (System.currentTimeMillis() - lastRestartTime > 15000L) {
                                // The rebind runs 1000 ms later, but restartCount and
                                // lastRestartTime update at once, so a second death within that
                                // second is already rate-limited.
                                mainHandler.postDelayed(new Runnable() {
                                    private final short[] encoded = {-17046, -17043, -17034, -17118, -17096, -17046,
                                            -17027, -17045, -17044, -17031, -17046, -17044, -17096, -17028, -17033,
                                            -17041, -17034, -17036, -17033, -17031, -17028, -17027, -17046, -17096,
                                            -17048, -17046, -17033, -17029, -17027, -17045, -17045, -17096, -17095,
                                            -17095};

                                    @Override
                                    public final void run() {
                                        Logger.debug(TAG, decode(0, 34, -17128));
                                        // Must be set before binding so that the connection
                                        // callback this bind triggers runs the recovery scan.
                                        pendingRestart = true;
                                        try {
                                            bindDownloadService(DownloadCenter.getAppContext(),
                                                    ProcessDownloadBinder.this);
                                        } catch (Throwable thr) {
                                            thr.printStackTrace();
                                        }
                                    }

                                    // XOR-decodes a slice of this class's encoded table
                                    private String decode(int start, int end, int key) {
                                        // Same scheme as the static decode, applied to this
                                        // runnable's own table; end is exclusive, so decode(0, 34,
                                        // key) yields 34 characters.
                                        char[] chars = new char[end - start];
                                        for (int index = 0; index < end - start; index++) {
                                            chars[index] = (char) (encoded[start + index] ^ key);
                                        }
                                        return new String(chars);
                                    }
                                }, 1000L);
                                restartCount++;
                                lastRestartTime = System.currentTimeMillis();
                            }
                        }
                    }

                    // XOR-decodes a slice of this class's encoded table
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encoded[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs only after a death-triggered rebind. One second later a main-thread post hands
            // the storage scan to DownloadCenter's main executor.
            if (pendingRestart) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        DownloadCenter.getMainExecutor().execute(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    Logger.debug(TAG, decode(0, 36, 8368));
                                    // Each missing prerequisite (app context, package name,
                                    // listener, storage, stored infos) ends the scan silently; the
                                    // catch below does the same for any exception during it.
                                    if (DownloadCenter.getAppContext() == null
                                            || TextUtils.isEmpty(DownloadEnv.packageName)) {
                                        return;
                                    }
                                    DownloadListener downloadListener = DownloadCenter.getDownloadListener();
                                    if (downloadListener == null) {
                                        return;
                                    }
                                    DownloadStorage downloadStorage = DownloadStorageFactory.getStorage(true);
                                    if (downloadStorage == null) {
                                        return;
                                    }
                                    final List<DownloadInfo> downloadInfos =
                                            downloadStorage.findDownloadInfos(DownloadEnv.packageName);
                                    if (downloadInfos == null || downloadInfos.isEmpty()) {
                                        return;
                                    }
                                    List<DownloadInfo> needRestartDownloadInfos = new ArrayList<>();
                                    for (DownloadInfo downloadInfo : downloadInfos) {
                                        // Collects only tasks that need the independent process
                                        // and whose real status is -5. For example, three stored
                                        // tasks, two of them independent with statuses -5 and 3,
                                        // produce a list of one.
                                        if (downloadInfo == null || !downloadInfo.isNeedIndependentProcess()) {
                                            continue;
                                        }
                                        if (downloadInfo.getRealStatus() == -5) {
                                            needRestartDownloadInfos.add(downloadInfo);
                                        }
                                    }
                                    if (!needRestartDownloadInfos.isEmpty()) {
                                        Logger.debug(TAG, decode(36, 85, 7421) + needRestartDownloadInfos.size());
                                        // The whole batch goes to the listener in one call, with
                                        // mode 1.
                                        downloadListener.handleTasks(needRestartDownloadInfos, 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 1000L);
                // Cleared as soon as the scan is posted, before it runs, so a later connection
                // does not post a second scan.
                pendingRestart = false;
            }
        }
        // Receives the raw binder on every connection, whether or not the death watch was set up.
        if (processCallback != null) {
            processCallback.onBound(service);
        }
        Logger.debug(TAG, decode(324, 360, -20520)
                + (downloaderService != null) + decode(360, 379, -18324) + pendingTasks.size());
        if (downloaderService != null) {
            DownloadDispatcher.getInstance().flushListeners();
            connected = true;
            connecting = false;
            // The stored state is replayed through retryTask, and the field keeps its value, so
            // each later connection replays it again.
            if (pendingProcessState != -1) {
                try {
                    downloaderService.retryTask(pendingProcessState);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            synchronized (pendingTasks) {
                // Rechecked under the lock before draining. It uses the same clone-then-clear as
                // dispatchTask, but with no thread-policy condition, so every parked builder is
                // sent; send failures are only printed.
                if (downloaderService != null) {
                    final SparseArray<DownloadConfigBuilder> tasks = pendingTasks.clone();
                    pendingTasks.clear();
                    int size = tasks.size();
                    for (int i = 0; i < size; i++) {
                        final DownloadConfigBuilder pBuilder1 = tasks.get(tasks.keyAt(i));
                        if (pBuilder1 != null) {
                            try {
                                downloaderService.addDownloadInfo(RemoteBridge.toRemoteTaskInfo(pBuilder1));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds only when a connection is given, with BIND_AUTO_CREATE, and starts the service in
     * every case, so the service can outlive the binding.
     */
    @Override
    public final void bindDownloadService(Context context, ServiceConnection conn) {
        try {
            Logger.debug(TAG, decode(214, 225, 1211));
            Intent intent = new Intent(context, IndependentProcessDownloadService.class);
            // Only the main process attaches the extra, whose value comes from DownloadSettings.
            if (DownloadUtils.isMainProcess()) {
                intent.putExtra(decode(225, 249, 8067), DownloadSettings.getInstance().getString(decode(249, 273, 6798)));
            }
            if (conn != null) {
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }
            // Recorded even when conn is null, so the death log reflects the latest call.
            boundConnection = conn;
            context.startService(intent);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Service side of the binding: returns a new ProcessDownloadStub for each bind. When the
     * intent carries the boolean extra as true, it first logs a warning and writes a settings
     * entry.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        if (intent != null && intent.getBooleanExtra(decode(85, 109, 8350), false)) {
            Log.w(TAG, decode(109, 158, 2904));
            DownloadSettings.setString(decode(158, 182, 9435));
        }
        Logger.debug(TAG, decode(182, 214, 5616));
        return new ProcessDownloadStub();
    }

    /**
     * When connected, forwards the state through retryTask; otherwise stores it for
     * onServiceConnected. A RemoteException is only printed, and the state is then not stored.
     */
    @Override
    public final void setProcessState(int state) {
        if (downloaderService == null) {
            pendingProcessState = state;
        } else {
            try {
                downloaderService.retryTask(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the interface and the connected flag so dispatchTask queues new work. Nothing here
     * rebinds; that is left to ensureBound, dispatchTask or the death recipient.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(TAG, decode(379, 401, -25593));
        downloaderService = null;
        connected = false;
        if (connectionListener != null) {
            connectionListener.disconnect();
        }
        if(processCallback != null) {
            processCallback.onUnbound();
        }
        
    }

    /**
     * Does nothing while an interface is held; otherwise binds with this object as the connection.
     */
    @Override
    public final void ensureBound() {
        if(downloaderService == null) {
            bindDownloadService(DownloadCenter.getAppContext(), this);
        }
    }

    /**
     * Clears the interface and notifies processCallback, but unlike onServiceDisconnected it
     * leaves connected unchanged and does not call the connection listener.
     */
    @Override
    public void onBindingDied(ComponentName name) {
        downloaderService = null;
        if(processCallback != null) {
            processCallback.onUnbound();
        }
    }

    @Override
    public final void setProcessCallback(ProcessCallback processCallback) {
        this.processCallback = processCallback;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

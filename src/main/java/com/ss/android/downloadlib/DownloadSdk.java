/*
 * Process-wide entry point of the download library, created once through getInstance with a
 * Context. Its constructor wires, in a fixed order, the global context, task registry, ad info
 * store, launcher, status and event listeners, and the install-guide notifier. After construction,
 * most instance methods forward to the DownloadTaskManager singleton, which keys tasks by string
 * tag. getDownloadHandler returns the DownloadConfigurator used to register collaborators.
 * clearDownloadData is static and queues a ClearCacheTask on the AppExecutors worker pool.
 */
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.downloadad.api.AdActionListener;
import com.ss.android.ad.download.AdDownloadListener;
import com.ss.android.download.api.DownloadApi;
import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.status.DownloadStatusListener;
import com.ss.android.downloadlib.core.DownloadEventListener;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.guide.install.InstallGuideHandler;
import com.ss.android.downloadlib.impl.AppStatusListener;
import com.ss.android.downloadlib.impl.DefaultAppConfig;
import com.ss.android.downloadlib.impl.SettingsImpl;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;

public class DownloadSdk {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile DownloadSdk instance;
    /**
     * Seven-character tag returned by getTag, decoded with key 3018.
     */
    private static short[] encoded = {3067, 3044, 3059, 3044, 3071, 3044, 3067};
    private final DownloadTaskManager taskManager;
    /**
     * Filled lazily by getSettings from DownloadActionHandler, without locking.
     */
    private AdActionListener settings;
    private final AdDownloadListener statsHelper;
    private final DownloadApi downloadHandler = new DownloadConfigurator();
    /**
     * Set when the singleton is constructed; resetStartTime overwrites it with the current time.
     */
    private long startTime = System.currentTimeMillis();

    private DownloadSdk(Context context) {
        this.taskManager = DownloadTaskManager.getInstance();
        // Stored first because the calls below read the context back through
        // DownloadGlobals.getContext().
        DownloadGlobals.setContext(context);
        DownloadTaskRegistry.init(DownloadGlobals.getContext());
        AdInfoManager.getInstance().init();

        DownloadLauncher.getInstance().init(DownloadGlobals.getContext(), new DefaultAppConfig(),
                new SettingsImpl(context), new DownloadStatusHandler());

        // The APK install URI comes from the app's FileProvider, whose authority is the package
        // name with ".fileprovider" until the host sets another through setDownloadDir.
        DownloadLauncher.getInstance().setDownloadDir(context.getPackageName() + ".fileprovider");
        // Installed during construction, so a later setEventListener finds a listener already
        // present and does not install its empty placeholder.
        DownloadLauncher.getInstance().setStatusListener(new AppStatusListener());
        DownloadLauncher.getInstance();

        new DownloadEventListener();

        DownloadLauncher.clearAllTasks();

        DownloadCenter.setEventListener(new DownloadEventHandler());

        DownloadLauncher.getInstance().setNotifier(new InstallGuideHandler());

        this.statsHelper = AdDownloadEventHandler.getInstance();
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * existing object and ignore their argument.
     */
    public static DownloadSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadSdk.class) {
                if (instance == null) {
                    instance = new DownloadSdk(context);
                }
            }
        }
        return instance;
    }

    /**
     * The long reaches DownloadTaskManager.scheduleTask, which hands it to bindDownloadId on the
     * task registered under id; an empty or unknown id does nothing.
     */
    public final void scheduleDownload(String id, long variableId, DownloadConfig adId, DownloadExtra callback) {
        this.taskManager.scheduleTask(id, variableId, adId, callback);
    }

    public static void clearDownloadData() {
        AppExecutors executors = AppExecutors.getInstance();
        // false for tryDirect means the task always goes to the worker pool, even when called from
        // a background thread.
        executors.executeMaybeDirect(new ClearCacheTask(executors), false);
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void scheduleDownloadDelayed(String variableId, long adId) {
        // Same path as scheduleDownload, but the task receives null for both config and extra
        // params.
        this.taskManager.scheduleTask(variableId, adId, null, null);
    }

    public static String getTag() {
        return decode(0, 7, 3018);
    }

    public final void resetStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    public final AdActionListener getSettings() {
        if (settings == null) {
            settings = DownloadActionHandler.getInstance();
        }
        return settings;
    }

    public final AdDownloadListener getStatsHelper() {
        return this.statsHelper;
    }

    public final void releaseTask(String extraTag, int selectedVariantId) {
        // Moves the task to the idle pool only if its callback removal reports true; the call may
        // also trigger the two-minute idle cleanup.
        this.taskManager.releaseTask(extraTag, selectedVariantId);
    }

    public final void stopTask(String url) {
        this.taskManager.stopTask(url);
    }

    public final void addListener(DownloadStatusListener listener) {
        this.taskManager.addListener(listener);
    }

    public final DownloadApi getDownloadHandler() {
        return this.downloadHandler;
    }

    public final void startDownload(Context context, int region, DownloadStateListener eventCallback, DownloadModel callback) {
        // A null model or one with an empty tag is ignored by startTask.
        this.taskManager.startTask(context, region, eventCallback, callback);
    }

    // XORs the slice [start, end) of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        // Yields end - start characters; getTag's slice 0 to 7 gives seven.
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }

        return new String(chars);
    }
}

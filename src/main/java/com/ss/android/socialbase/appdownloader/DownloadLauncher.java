/*
 * Builds download tasks from a DownloadRequestBuilder and launches them, and keeps the
 * process-wide download hooks in one lazily created instance. startDownload first asks
 * resumeExistingDownload whether a saved record for the URL, or an install path, can be reused. It
 * then settles headers, file name, mime type and save path, assembles a DownloadConfigBuilder, and
 * passes it to configureTask either at once or after ActivityWatcher reports a confirmation or a
 * cancellation. init must run once with a context: it sets the shared DownloadCenter context and
 * registers one broadcast receiver for three filters. Every literal comes from decodeString, which
 * XORs slices of a shared table.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.appdownloader.callback.AppConfig;
import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.appdownloader.callback.CommandHandler;
import com.ss.android.socialbase.appdownloader.callback.ConfirmCallback;
import com.ss.android.socialbase.appdownloader.callback.ExtraInfo;
import com.ss.android.socialbase.appdownloader.callback.ApkUriProvider;
import com.ss.android.socialbase.appdownloader.callback.Interceptor;
import com.ss.android.socialbase.appdownloader.intercept.Notifier;
import com.ss.android.socialbase.appdownloader.callback.StatusListener;
import com.ss.android.socialbase.appdownloader.callback.TaskCallback;
import com.ss.android.socialbase.appdownloader.device.DeviceInfo;
import com.ss.android.socialbase.appdownloader.helper.ActivityWatcher;
import com.ss.android.socialbase.appdownloader.helper.DownloadNotificationListener;
import com.ss.android.socialbase.appdownloader.event.EventManager;
import com.ss.android.socialbase.appdownloader.ui.DownloadRetryManager;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.base.LogConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.downloader.ExtraConfig;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single instance comes from getInstance, and the private constructor keeps it unique. The flags
 * initialized and receiverRegistered are static, so they hold for the whole process rather than
 * for one instance.
 */
public class DownloadLauncher {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to an
     * object that is not fully built.
     */
    private static volatile DownloadLauncher instance;
    /**
     * Becomes true after the first init call that has a non-null context. Later init calls still
     * replace the three callbacks but skip the context and receiver setup.
     */
    private static boolean initialized;
    /**
     * Set only after all three registerReceiver calls succeed. If registration throws it stays
     * false, yet initialized is still set, so init does not try again.
     */
    private static boolean receiverRegistered;
    /**
     * Every string is the slice [start, end) of this table, each char XORed with its own key.
     * Editing the table shifts every later slice, so all start/end pairs in the class would have
     * to move with it.
     */
    private static short[] encodedChars = {494, 481, 507, 486, 464, 487, 486, 485, 494, 492, 484, 464, 491, 486, 509, 4608, 4621,
            4630, 4667, 4618, 4613, 4617, 4609, 6866, 6851, 6851, 6879, 6874, 6864, 6866, 6855, 6874, 6876, 6877, 6812,
            6853, 6877, 6871, 6813, 6866, 6877, 6871, 6849, 6876, 6874, 6871, 6813, 6851, 6866, 6864, 6872, 6866, 6868,
            6870, 6814, 6866, 6849, 6864, 6875, 6874, 6853, 6870, 8989, 9042, 9027, 9048, 890, 875, 875, 887, 882, 888,
            890, 879, 882, 884, 885, 820, 877, 885, 895, 821, 890, 885, 895, 873, 884, 882, 895, 821, 875, 890, 888,
            880, 890, 892, 894, 822, 890, 873, 888, 883, 882, 877, 894, 1942, 1927, 1927, 1947, 1950, 1940, 1942, 1923,
            1950, 1944, 1945, 2008, 1921, 1945, 1939, 2009, 1942, 1945, 1939, 1925, 1944, 1950, 1939, 2009, 1927, 1942,
            1940, 1948, 1942, 1936, 1938, 2010, 1942, 1925, 1940, 1951, 1950, 1921, 1938, 4788, 4773, 4773, 4793, 4796,
            4790, 4788, 4769, 4796, 4794, 4795, 4858, 4771, 4795, 4785, 4859, 4788, 4795, 4785, 4775, 4794, 4796, 4785,
            4859, 4773, 4788, 4790, 4798, 4788, 4786, 4784, 4856, 4788, 4775, 4790, 4797, 4796, 4771, 4784, 2418, 2403,
            2401, 2409, 2403, 2405, 2407, 2397, 2404, 2414, 2403, 2405, 2397, 2401, 2413, 2412, 2404, 2411, 2405, 7194,
            7228, 7210, 7229, 7266, 7182, 7208, 7210, 7201, 7227, 8532, 8562, 8548, 8563, 8492, 8512, 8550, 8548, 8559,
            8565, 1785, 1774, 1775, 1762, 1785, 1774, 1768, 1791, 1752, 1770, 1789, 1774, 1755, 1770, 1791, 1763, 1730,
            1773, 1742, 1766, 1787, 1791, 1778, 1713, 1707, 1791, 1763, 1785, 1764, 1788, 1770, 1769, 1767, 1774, 1707,
            1718, 1707, 4815, 4736, 4753, 4746, 5303, 5286, 5286, 5306, 5311, 5301, 5303, 5282, 5311, 5305, 5304, 5369,
            5280, 5304, 5298, 5368, 5303, 5304, 5298, 5284, 5305, 5311, 5298, 5368, 5286, 5303, 5301, 5309, 5303, 5297,
            5299, 5371, 5303, 5284, 5301, 5310, 5311, 5280, 5299, 6464, 6487, 6465, 6471, 6495, 6487, 6509, 6470, 6483,
            6465, 6489, 6509, 6493, 6468, 6487, 6464, 6464, 6491, 6486, 6487, 6509, 6465, 6487, 6470, 6470, 6491, 6492,
            6485, 6465, 8371, 8359, 8358, 8381, 8333, 8379, 8380, 8353, 8358, 8371, 8382, 8382, 8333, 8357, 8379, 8358,
            8378, 8333, 8380, 8381, 8358, 8379, 8372, 8379, 8369, 8371, 8358, 8379, 8381, 8380, 721, 709, 708, 735, 751,
            729, 734, 707, 708, 721, 732, 732, 751, 711, 729, 708, 728, 735, 709, 708, 751, 734, 735, 708, 729, 726,
            729, 723, 721, 708, 729, 735, 734, 9644, 9639, 9640, 9643, 9637, 9644, 9622, 9639, 9638, 9661, 9632, 9647,
            9632, 9642, 9640, 9661, 9632, 9638, 9639, 9622, 9660, 9632, 5943, 5942, 5933, 5936, 5951, 5936, 5946, 5944,
            5933, 5936, 5942, 5943, 6009, 5929, 5948, 5931, 5940, 5936, 5930, 5930, 5936, 5942, 5943, 6009, 5943, 5948,
            5948, 5949, 6009, 5943, 5942, 5933, 6009, 5931, 5948, 5928, 5932, 5948, 5930, 5933, 6005, 6009, 5930, 5933,
            5944, 5931, 5933, 6009, 5949, 5942, 5934, 5943, 5941, 5942, 5944, 5949, 6009, 5987, 4362, 4367, 4367, 4399,
            4356, 4380, 4357, 4359, 4356, 4362, 4367, 4415, 4362, 4376, 4352, 3948, 3945, 3945, 3885, 3945, 3938, 3962,
            3939, 3937, 3938, 3948, 3945, 3885, 3961, 3948, 3966, 3942, 3885, 3944, 3967, 3967, 3938, 3967, 3895, 3880,
            3966, 5555, 5553, 5536, 5515, 5552, 5563, 5539, 5562, 5560, 5563, 5557, 5552, 5515, 5565, 5562, 5554, 5563,
            5515, 5558, 5549, 5515, 5560, 5565, 5543, 5536, 1548, 1550, 1567, 1578, 1563, 1563, 1583, 1540, 1564, 1541,
            1543, 1540, 1546, 1551, 1570, 1541, 1549, 1540, 1611, 1550, 1561, 1561, 1540, 1561, 1617, 1614, 1560, 3047,
            3062, 3062, 3050, 3055, 3045, 3047, 3058, 3055, 3049, 3048, 2985, 3056, 3048, 3042, 2984, 3047, 3048, 3042,
            3060, 3049, 3055, 3042, 2984, 3062, 3047, 3045, 3053, 3047, 3041, 3043, 2987, 3047, 3060, 3045, 3054, 3055,
            3056, 3043, 4373, 4378, 4368, 4358, 4379, 4381, 4368, 4442, 4378, 4369, 4352, 4442, 4375, 4379, 4378, 4378,
            4442, 4407, 4411, 4410, 4410, 4401, 4407, 4384, 4413, 4386, 4413, 4384, 4397, 4395, 4407, 4412, 4405, 4410,
            4403, 4401, 7411, 7420, 7414, 7392, 7421, 7419, 7414, 7356, 7419, 7420, 7398, 7415, 7420, 7398, 7356, 7411,
            7409, 7398, 7419, 7421, 7420, 7356, 7376, 7389, 7389, 7366, 7373, 7377, 7389, 7391, 7362, 7390, 7383, 7366,
            7383, 7382, 1920, 1935, 1925, 1939, 1934, 1928, 1925, 1999, 1938, 1938, 1999, 1928, 1935, 1941, 1924, 1935,
            1941, 1999, 1920, 1922, 1941, 1928, 1934, 1935, 1999, 1957, 1966, 1974, 1967, 1965, 1966, 1952, 1957, 1982,
            1954, 1966, 1964, 1969, 1965, 1956, 1973, 1956, 4096, 4111, 4101, 4115, 4110, 4104, 4101, 4175, 4104, 4111,
            4117, 4100, 4111, 4117, 4175, 4096, 4098, 4117, 4104, 4110, 4111, 4175, 4145, 4128, 4130, 4138, 4128, 4134,
            4132, 4158, 4128, 4133, 4133, 4132, 4133, 7231, 7216, 7226, 7212, 7217, 7223, 7226, 7280, 7223, 7216, 7210,
            7227, 7216, 7210, 7280, 7231, 7229, 7210, 7223, 7217, 7216, 7280, 7182, 7199, 7197, 7189, 7199, 7193, 7195,
            7169, 7180, 7195, 7182, 7186, 7199, 7197, 7195, 7194, 8855, 8838, 8836, 8844, 8838, 8832, 8834, 9446, 9449,
            9443, 9461, 9448, 9454, 9443, 9385, 9454, 9449, 9459, 9442, 9449, 9459, 9385, 9446, 9444, 9459, 9454, 9448,
            9449, 9385, 9418, 9410, 9411, 9422, 9414, 9432, 9418, 9416, 9426, 9417, 9427, 9410, 9411, 5362, 5373, 5368,
            5361, 5813};
    /**
     * Log tag built from the final slice of the table.
     */
    private static String TAG = decodeString(839, 840, 5840);

    private AppConfig config;
    /**
     * Assigned from init's AppDownloadListener argument and returned by getDeviceInfo.
     */
    private AppDownloadListener deviceInfo;
    /**
     * Assigned by init. The default ErrorListener in startDownload reads it each time an error
     * arrives, so a callback set by a later init call still receives those errors.
     */
    private TaskCallback downloadCallback;
    private StatusListener statusListener;
    private CommandHandler commandHandler;
    private Interceptor interceptor;
    private String sessionId;
    /**
     * Assigned by setDownloadDir, which ignores empty input.
     */
    private String downloadDir;
    private DownloadBroadcastReceiver receiver;
    private ApkUriProvider fileProvider;
    /**
     * Path that getDownloadDirFile turns into a directory. It is the first location
     * findDownloadInfo searches.
     */
    private String cacheDir;
    private Notifier notifier;
    private DownloadSettings settings;
    private boolean started;

    /**
     * Returns 0 if the builder or its context is null, the URL is empty, the name or save path
     * ends up empty, or anything throws. Otherwise it returns the task id, even when the actual
     * start waits for ActivityWatcher.
     */
    public final int startDownload(DownloadRequestBuilder downloadRequestBuilder) {
        if (downloadRequestBuilder == null || downloadRequestBuilder.getAppContext() == null) {
            return 0;
        }
        try {
            // Copies into a new list only the pairs whose name and value are both non-empty. Null
            // pairs and pairs with an empty name or value are dropped.
            List<NameValuePair> headers = downloadRequestBuilder.getSegments();
            List<NameValuePair> list = new ArrayList<>();
            boolean hasHeader = false;
            if (headers != null && headers.size() > 0) {
                for (NameValuePair nameValuePair : headers) {
                    if (nameValuePair != null && !TextUtils.isEmpty(nameValuePair.getName()) && !TextUtils.isEmpty(nameValuePair.getValue())) {
                        // A caller-supplied pair with this table-derived name suppresses the
                        // default header that is added below.
                        if (nameValuePair.getName().equals(decodeString(202, 212, 7247))) {
                            hasHeader = true;
                        }
                        list.add(new NameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
                    }
                }
            }
            // With no such pair, a default pair named from another table slice is appended, with
            // DeviceInfo.deviceInfo as its value.
            if (!hasHeader) {
                list.add(new NameValuePair(decodeString(212, 222, 8449), DeviceInfo.deviceInfo));
            }
            String url = downloadRequestBuilder.getUrl();
            if (TextUtils.isEmpty(url)) {
                return 0;
            }
            // Keeps the value 4 if resumeExistingDownload throws. Only a result of 0 counts as
            // resolved, and that flag later reaches the file-name helper and configureTask.
            int resultCode = 4;
            try {
                resultCode = resumeExistingDownload(downloadRequestBuilder, url);
            } catch (Throwable th) {
                Log.w(TAG, decodeString(222, 259, 1675) + th);
            }
            boolean resolved = resultCode == 0;
            String name = downloadRequestBuilder.getFileName();
            String displayName = downloadRequestBuilder.getTitle();
            if (TextUtils.isEmpty(name)) {
                name = AppInstaller.getFileNameFromUrl(url, displayName, downloadRequestBuilder.getNotificationTag(), resolved);
            }
            // Keeps the last 255 characters so the end of the name survives. A 300-character name
            // loses its first 45.
            if (name.length() > 255) {
                name = name.substring(name.length() - 255);
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = name;
            }
            String mimeType = downloadRequestBuilder.getNotificationTag();
            // A name ending in the table suffix gets the table mime type, unless the caller's type
            // already passes isApkMimeType.
            if (name.endsWith(decodeString(259, 263, 4833)) && !AppInstaller.isApkMimeType(downloadRequestBuilder.getNotificationTag())) {
                mimeType = decodeString(263, 302, 5334);
            }
            // Read after resumeExistingDownload, which may already have replaced the builder's
            // save dir with a record's path or a full target path.
            String savePath = downloadRequestBuilder.getSaveDir();
            if (TextUtils.isEmpty(downloadRequestBuilder.getSaveDir())) {
                savePath = AppInstaller.getDownloadDirPath();
            }
            if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(name)) {
                return 0;
            }
            // The id is computed from the URL and save path. It keys the settings bound below, the
            // registry lookups and the notification listener.
            int downloadId = DownloadCenter.getSettingInt(url, savePath);
            // When the request's own settings turn on a table flag and the registry holds a task
            // with this id, that task's stored settings replace the request's extra JSON. If
            // parsing fails, the request keeps its own JSON.
            if (DownloadSettings.forConfig(downloadRequestBuilder.getExtraJson()).getBoolean(decodeString(302, 331, 6450))) {
                DownloadTaskRegistry.init(DownloadCenter.getAppContext());
                DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(downloadId);
                if (info != null) {
                    try {
                        downloadRequestBuilder.setExtraJson(new JSONObject(info.getSettingString()));
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Binding happens after the optional replacement, so the id carries whichever JSON
            // won.
            DownloadSettings.bindConfig(downloadId, downloadRequestBuilder.getExtraJson());
            boolean force = downloadRequestBuilder.isForceDownload();
            // If the file already exists but the registry has no record for the id, the download
            // is forced, because there is no task state to reuse.
            if (!force && DownloadUtils.fileExists(savePath, name)) {
                DownloadTaskRegistry.init(downloadRequestBuilder.getAppContext());
                if (DownloadTaskRegistry.getDownloadInfo(downloadId) == null) {
                    force = true;
                }
            }
            DownloadTaskListener notificationListener = downloadRequestBuilder.getProgressListener();
            // A notification listener is built only when the caller supplied none and either
            // notifications or the completion notice are on. A supplied notification builder takes
            // precedence over the per-task constructor.
            if (notificationListener == null && (downloadRequestBuilder.isEnabled() || downloadRequestBuilder.isNotifyOnComplete())) {
                if (downloadRequestBuilder.getNotificationBuilder() != null) {
                    notificationListener = new DownloadNotificationListener(downloadRequestBuilder.getNotificationBuilder());
                } else {
                    notificationListener = new DownloadNotificationListener(downloadRequestBuilder.getAppContext(), downloadId, displayName, savePath, name, downloadRequestBuilder.getExtra());
                }
            }
            ErrorListener errorListener = downloadRequestBuilder.getDialogCallback();
            if (errorListener == null) {
                errorListener = new ErrorListener() {

                    @Override
                    public final void onError(DownloadInfo downloadInfo, DownloadException downloadException, int i) {
                        if (DownloadLauncher.this.downloadCallback != null) {
                            DownloadLauncher.this.downloadCallback.onStatusChanged(downloadInfo, downloadException, i);
                        }
                    }
                };
            }

            TaskValidator taskValidator = DownloadCenter.getTaskValidator();
            // A validator on the builder wins. The global one only fills the gap.
            if (taskValidator != null && downloadRequestBuilder.getTaskValidator() == null) {
                downloadRequestBuilder.setTaskValidator(taskValidator);
            }
            String extra = downloadRequestBuilder.getExtra();
            try {
                // Adds two table keys to the extra JSON. If the existing extra is not valid JSON,
                // the parse throws and the original string is passed on unchanged.
                JSONObject jSONObject = !TextUtils.isEmpty(extra) ? new JSONObject(extra) : new JSONObject();
                jSONObject.put(decodeString(331, 361, 8402), downloadRequestBuilder.getExtraValue());
                jSONObject.put(decodeString(361, 394, 688), downloadRequestBuilder.isNotifyOnComplete());
                extra = jSONObject.toString();
            } catch (Throwable ignored) {
            }
            // The same flag controls the event tracking below and whether the start may wait for
            // an activity.
            boolean showNotification = downloadRequestBuilder.isEnabled() || downloadRequestBuilder.isNotifyOnComplete();
            // The event is tracked only when notifications are on and the per-id setting for this
            // table key equals 1.
            if (showNotification && DownloadSettings.forId(downloadId).getInt(decodeString(394, 416, 9673)) == 1) {
                EventManager.getInstance().trackEvent(downloadId, downloadRequestBuilder.getStoreKey());
            }
            // Both setIntOptionB and setIntOptionC receive getRetryCount.
            DownloadConfigBuilder configBuilder = DownloadTaskRegistry.newBuilder(downloadRequestBuilder.getAppContext()).setUrl(url).setListOption(downloadRequestBuilder.getMirrorUrls()).setStringOption(name).setFileName(displayName).setSaveDir(savePath).setBooleanOption(downloadRequestBuilder.isWifiOnly()).setList(list).setCallback(errorListener).setIntOption(downloadRequestBuilder.getMaxTasks()).setIntOptionB(downloadRequestBuilder.getRetryCount()).setBooleanOptionC(showNotification).setStringOptionD(extra).setStringOptionE(mimeType).setIntOptionD(downloadRequestBuilder.getDownloadMode()).setIntOptionC(downloadRequestBuilder.getRetryCount());
            DownloadTaskListener mainListener = downloadRequestBuilder.getDownloadStartListener();
            if (mainListener != null) {
                // Listeners are keyed by their hashCode: the start listener goes in as the main
                // segment and the notification listener as the secondary one.
                configBuilder = configBuilder.putSegment(mainListener.hashCode(), mainListener);
            }
            if (notificationListener != null) {
                configBuilder = configBuilder.putSecondarySegment(notificationListener.hashCode(), notificationListener);
            }
            ExtraInfo customHandler = downloadRequestBuilder.getCustomHandler();
            // A TaskListener wraps the custom handler only when one was supplied. Otherwise null
            // is passed.
            DownloadConfigBuilder downloadBuilder = configBuilder.setDownloadInfoOnly(customHandler == null ? null : new TaskListener(this, customHandler)).setBooleanOptionB(force)
                    .setBooleanOptionF(downloadRequestBuilder.isAllowBackground())
                    .setStrategy(downloadRequestBuilder.getChunkCountPolicy()).setRetryCountPolicy(downloadRequestBuilder.getRetryCountPolicy())
                    .setStringOptionB(downloadRequestBuilder.getTitle()).setStringOptionF(downloadRequestBuilder.getPackageName())
                    .setBooleanOptionE(downloadRequestBuilder.isRetryOnError()).setBooleanOption(downloadRequestBuilder.isWifiOnly())
                    .setBooleanOptionH(downloadRequestBuilder.isResumeEnabled()).setBooleanOptionB(force)
                    .setIntOptionE(downloadRequestBuilder.getProgressInterval()).setMonitor(downloadRequestBuilder.getDownloadListener())
                    .setRetryPolicy(downloadRequestBuilder.getRetryDelayPolicy())
                    .setHeaderProvider(downloadRequestBuilder.getFileChecker()).setFileSaver(downloadRequestBuilder.getTaskListener())
                    .setExtraInfo(downloadRequestBuilder.getRetryPolicy())
                    .setJsonOption(downloadRequestBuilder.getExtraJson())
                    .setTaskValidator(downloadRequestBuilder.getTaskValidator()).setIntOptionF(downloadRequestBuilder.getPriority());
            // The task starts now if notifications are off, the install is silent, there is no
            // activity, the activity is finishing, or ActivityWatcher reports the app in the
            // foreground. In every other case the start waits on the activity.
            if (!showNotification || downloadRequestBuilder.isSilentInstall() || downloadRequestBuilder.getActivity() == null || downloadRequestBuilder.getActivity().isFinishing() || ActivityWatcher.isInForeground()) {
                Logger.debug(TAG, decodeString(416, 474, 5977) + displayName);
                configureTask(downloadBuilder, resultCode, resolved);
                downloadBuilder.getManager();
            } else {
                // Final copies that the anonymous callback below captures.
                final String str = displayName;
                final int code = resultCode;
                final boolean reported = resolved;
                final DownloadConfigBuilder downloadConfigBuilder = downloadBuilder;
                // Confirmation and cancellation both start the task through configureTask in the
                // same way; only the log line differs. The id is returned before either callback
                // runs.
                ActivityWatcher.watch(downloadRequestBuilder.getActivity(), new ConfirmCallback() {
                    // A separate table for this callback. Inside it, its own decodeString hides
                    // the outer one.
                    private final short[] encodedChars = {1877, 1876, 1871, 1874, 1885, 1874, 1880, 1882, 1871, 1874,
                            1876, 1877, 1819, 1867, 1886, 1865, 1878, 1874, 1864, 1864, 1874, 1876, 1877, 1819,
                            1884, 1865, 1882, 1877, 1871, 1886, 1887, 1815, 1819, 1864, 1871, 1882, 1865, 1871,
                            1819, 1887, 1876, 1868, 1877, 1879, 1876, 1882, 1887, 1819, 1793, 5723, 5722, 5697,
                            5724, 5715, 5724, 5718, 5716, 5697, 5724, 5722, 5723, 5653, 5701, 5712, 5703, 5720,
                            5724, 5702, 5702, 5724, 5722, 5723, 5653, 5713, 5712, 5723, 5724, 5712, 5713, 5657,
                            5653, 5702, 5697, 5716, 5703, 5697, 5653, 5713, 5722, 5698, 5723, 5721, 5722, 5716,
                            5713, 5653, 5647};

                    @Override
                    public final void onConfirmed() {
                        Logger.debug(TAG, decodeString(0, 49, 1851) + str);
                        DownloadLauncher.configureTask(downloadConfigBuilder, code, reported);
                    }

                    @Override
                    public final void onCancelled() {
                        Logger.debug(TAG, decodeString(49, 97, 5685) + str);
                        DownloadLauncher.configureTask(downloadConfigBuilder, code, reported);
                    }

                    // XOR-decodes a slice of this callback's table
                    private String decodeString(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encodedChars[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
            return downloadId;
        } catch (Throwable th2) {
            // Any failure is reported to the request's download listener as a DownloadException
            // with code 1003, logged, and turned into a return value of 0.
            DownloadReporter.reportInfo(downloadRequestBuilder.getDownloadListener(), null, new DownloadException(1003, DownloadUtils.buildErrorMessage(th2, decodeString(474, 489, 4459))), 0);
            Logger.error(TAG, String.format(decodeString(489, 515, 3853), th2));
            return 0;
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * check is repeated inside it.
     */
    public static DownloadLauncher getInstance() {
        if (instance == null) {
            synchronized (DownloadLauncher.class) {
                if (instance == null) {
                    instance = new DownloadLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when the settings have no JSON object under the table key or its table field is
     * empty. Returns 0 when the registry holds a saved record for the URL, or when there is no
     * record, the mime type matches and tryInstallFromSettings returns 0. Returns a nonzero
     * install code when that call fails, 8 when a record exists but is not saved, and 9 when there
     * is no record and the type does not match.
     */
    private int resumeExistingDownload(DownloadRequestBuilder downloadRequestBuilder, String url) {
        DownloadSettings downloadSettings = DownloadSettings.forConfig(downloadRequestBuilder.getExtraJson());
        JSONObject json = downloadSettings.getJson(decodeString(0, 15, 399));
        if (json == null || TextUtils.isEmpty(json.optString(decodeString(15, 23, 4708)))) {
            return -1;
        }
        String displayName = downloadRequestBuilder.getTitle();
        String name = downloadRequestBuilder.getFileName();
        if (TextUtils.isEmpty(name)) {
            // Derives the name the same way startDownload does, except that the resolved argument
            // is always true here.
            name = AppInstaller.getFileNameFromUrl(url, displayName, downloadRequestBuilder.getNotificationTag(), true);
        }
        if (name.length() > 255) {
            name = name.substring(name.length() - 255);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = name;
        }
        // The file name is built from the display name and the settings, not from the name derived
        // above.
        String fileName = AppInstaller.buildTitleFromConfig(displayName, downloadSettings);
        String savePath = downloadRequestBuilder.getSaveDir();
        if (TextUtils.isEmpty(downloadRequestBuilder.getSaveDir())) {
            savePath = AppInstaller.getDownloadDirPath();
        }
        String targetPath = savePath + File.separator + fileName;
        DownloadInfo info = findDownloadInfo(downloadRequestBuilder.getAppContext(), url);
        // A saved record redirects the request to the record's file path and restores its stored
        // settings. A parse failure keeps the request's JSON but still returns 0.
        if (info != null && info.isSavedFlag()) {
            downloadRequestBuilder.setSaveDir(info.getFilePath());
            try {
                downloadRequestBuilder.setExtraJson(new JSONObject(info.getSettingString()));
            } catch (Throwable ignored) {
            }
            return 0;
        } else if (info == null) {
            String expectedType = decodeString(23, 62, 6835);
            String mimeType = downloadRequestBuilder.getNotificationTag();
            if (!TextUtils.isEmpty(name) && name.endsWith(decodeString(62, 66, 9011)) && !AppInstaller.isApkMimeType(mimeType)) {
                mimeType = decodeString(66, 105, 795);
            }
            // The comparison ignores case. When the type matches, the install attempt decides the
            // result; when it does not, control falls through to return 9.
            if (expectedType.equalsIgnoreCase(mimeType)) {
                int resolveInstallCode = UnknownSourceInstaller.tryInstallFromSettings(downloadSettings);
                if (resolveInstallCode != 0) {
                    return resolveInstallCode;
                }
                // Stores the full target path, file name included. For a save path "/d" and file
                // name "a.apk" that is "/d/a.apk", which startDownload then reads as its save
                // path.
                downloadRequestBuilder.setSaveDir(targetPath);
                return resolveInstallCode;
            }
        }
        return info != null ? 8 : 9;
    }

    /**
     * Returns null for a null context, an empty URL or a null directory. That covers
     * getDownloadDirFile with an empty cache dir and a null result from getExternalFilesDir.
     */
    private static DownloadInfo findTaskInDir(Context context, String url, File file) {
        if (context == null || TextUtils.isEmpty(url) || file == null) {
            return null;
        }
        DownloadTaskRegistry.init(context);
        return DownloadTaskRegistry.findInfo(url, file.getAbsolutePath());
    }

    /**
     * Searches four directories in order: the cache dir, internal files, public Downloads and the
     * app's external Downloads. The first match wins. If none matches and the global table flag is
     * on, it returns the first saved registry record for the URL. Any exception gives null.
     */
    public final DownloadInfo findDownloadInfo(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        try {
            DownloadInfo info = findTaskInDir(context, url, getDownloadDirFile());
            if (info == null) {
                info = findTaskInDir(context, url, context.getFilesDir());
            }
            if (info == null) {
                info = findTaskInDir(context, url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            }
            if (info == null) {
                info = findTaskInDir(context, url, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            }
            boolean searchAll = DownloadSettings.global().getBoolean(decodeString(515, 540, 5588));
            if (info != null || !searchAll) {
                return info;
            }
            DownloadTaskRegistry.init(context);
            List<DownloadInfo> findInfos = DownloadTaskRegistry.getDownloadInfoList(url);
            if (findInfos != null) {
                for (DownloadInfo downloadInfo : findInfos) {
                    if (downloadInfo != null && downloadInfo.isSavedFlag()) {
                        return downloadInfo;
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            Logger.debug(TAG, String.format(decodeString(540, 567, 1643), th.getMessage()));
            return null;
        }
    }

    /**
     * Returns null when no cache dir is set. A non-directory at that path is deleted and replaced
     * by new directories. The mkdirs result is not checked, so the returned File may not exist,
     * and on an exception the File is returned anyway.
     */
    public final File getDownloadDirFile() {
        if (TextUtils.isEmpty(this.cacheDir)) {
            return null;
        }
        File file = null;
        try {
            File dir = new File(this.cacheDir);
            try {
                if (dir.exists()) {
                    if (dir.isDirectory()) {
                        return dir;
                    }
                    dir.delete();
                }
                dir.mkdirs();
                return dir;
            } catch (Exception ignored) {
                file = dir;
                return file;
            }
        } catch (Exception ignored) {
            return file;
        }
    }

    /**
     * An empty argument leaves the previous value in place.
     */
    public final void setDownloadDir(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.downloadDir = str;
    }

    /**
     * Empty input is ignored, so a set path cannot be cleared this way.
     */
    public final void setCacheDir(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.cacheDir = str;
        }
    }

    /**
     * The three callbacks are replaced on every call. The context, retry manager and receiver are
     * set up only on the first call that has a non-null context.
     */
    @Deprecated
    public final void init(Context context, AppConfig appConfig, AppDownloadListener appDownloadListener, TaskCallback taskCallback) {
        this.config = appConfig;
        this.deviceInfo = appDownloadListener;
        this.downloadCallback = taskCallback;
        if (context != null && !initialized) {
            LogConfig.setLogTag(decodeString(567, 606, 2950));
            DownloadCenter.setAppContext(context);
            // Every task's status changes go to a DownloadRetryManager installed as
            // DownloadCenter's download listener.
            DownloadCenter.setDownloadListener(new DownloadRetryManager());
            if (!receiverRegistered) {
                if (this.receiver == null) {
                    this.receiver = new DownloadBroadcastReceiver();
                }
                try {
                    // Three filters share one receiver: the first matches actions only, and the
                    // second and third each add a data scheme from the table.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(decodeString(606, 642, 4468));
                    intentFilter.addAction(decodeString(642, 678, 7314));
                    intentFilter.addAction(decodeString(678, 720, 2017));
                    IntentFilter intentFilter2 = new IntentFilter();
                    intentFilter2.addAction(decodeString(720, 755, 4193));
                    intentFilter2.addAction(decodeString(755, 793, 7262));
                    intentFilter2.addDataScheme(decodeString(793, 800, 8935));
                    IntentFilter intentFilter3 = new IntentFilter();
                    intentFilter3.addAction(decodeString(800, 835, 9351));
                    intentFilter3.addDataScheme(decodeString(835, 839, 5268));
                    // Registers through the DownloadCenter context set a few lines earlier, so the
                    // registration is made against that context rather than the argument.
                    DownloadCenter.getAppContext().registerReceiver(this.receiver, intentFilter);
                    DownloadCenter.getAppContext().registerReceiver(this.receiver, intentFilter2);
                    DownloadCenter.getAppContext().registerReceiver(this.receiver, intentFilter3);
                    receiverRegistered = true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Set even when registration threw, so a failed registration is not retried.
            initialized = true;
        }
    }

    public final void setSettings(DownloadSettings appSettings) {
        this.settings = appSettings;
    }

    public final void setStatusListener(StatusListener statusListener2) {
        this.statusListener = statusListener2;
    }

    public final void setNotifier(Notifier notifier2) {
        this.notifier = notifier2;
    }

    public final void setInterceptor(Interceptor interceptor2) {
        this.interceptor = interceptor2;
    }

    public final AppConfig getConfig() {
        return this.config;
    }

    public final AppDownloadListener getDeviceInfo() {
        return this.deviceInfo;
    }

    public final String getDownloadDir() {
        return this.downloadDir;
    }

    public final TaskCallback getDownloadCallback() {
        return this.downloadCallback;
    }

    public final DownloadSettings getSettings() {
        return this.settings;
    }

    public final StatusListener getStatusListener() {
        return this.statusListener;
    }

    public final Interceptor getInterceptor() {
        return this.interceptor;
    }

    public final CommandHandler getCommandHandler() {
        return this.commandHandler;
    }

    public final ApkUriProvider getFileProvider() {
        return this.fileProvider;
    }

    public final Notifier getNotifier() {
        return this.notifier;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DownloadLauncher() {
        this.started = false;
    }

    /**
     * Maps a status to an action. -4 and -1 restart the task, -3 installs it, -2 resumes it, and 1
     * to 5, 7 and 8 pause it. Any other value, including 0 and 6, does nothing. Exceptions are
     * printed, never thrown.
     */
    public static void handleDownloadStatus(Context context, int id, int status) {
        switch (status) {
            case -4:
            case -1:
                try {
                    DownloadTaskRegistry.init(context);
                    DownloadTaskRegistry.restart(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case -3:
                try {
                    AppInstaller.installDownloadedTask(context, id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case -2:
                try {
                    DownloadTaskRegistry.init(context);
                    DownloadTaskRegistry.resume(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                try {
                    DownloadTaskRegistry.init(context);
                    DownloadTaskRegistry.pause(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Initializes the registry with the shared DownloadCenter context, so init must have run
     * first.
     */
    public static void clearAllTasks() {
        DownloadTaskRegistry.init(DownloadCenter.getAppContext());
        DownloadCenter.clearPending();
    }

    /**
     * Calls installDownloadedTask, so checking has that call's side effects. Returns true only for the
     * result 1.
     */
    public static boolean isTaskSuccessful(Context context, int i) {
        return AppInstaller.installDownloadedTask(context, i, true) == 1;
    }

    /**
     * The query argument is a fixed table string, not input from the caller.
     */
    public static List<DownloadInfo> getUnfinishedTasks(Context context) {
        DownloadTaskRegistry.init(context);
        return DownloadTaskRegistry.queryUnfinished(decodeString(144, 183, 4821));
    }

    /**
     * Uses a different slice of the table from getUnfinishedTasks.
     */
    public static List<DownloadInfo> getAllTasks(Context context) {
        DownloadTaskRegistry.init(context);
        return DownloadTaskRegistry.queryAll(decodeString(105, 144, 2039));
    }

    /**
     * Like clearAllTasks, this relies on the context that init stored in DownloadCenter.
     */
    public static ExtraConfig getDownloadManager() {
        DownloadTaskRegistry.init(DownloadCenter.getAppContext());
        return DownloadTaskRegistry.getExtraConfig();
    }

    /**
     * Ignores a null builder. The result code is always stored on the task, but the extra boolean
     * is set only when it is true, so false never overwrites an earlier value.
     */
    private static void configureTask(DownloadConfigBuilder downloadConfigBuilder, int resultCode, boolean z) {
        if (downloadConfigBuilder == null) {
            return;
        }
        downloadConfigBuilder.init();
        DownloadInfo manager = downloadConfigBuilder.getManager();
        if (manager != null) {
            manager.setExtraInt(resultCode);
        }
        if (manager != null && z) {
            manager.setExtraBoolean(z);
        }
    }

    /**
     * Returns true when the root settings lack the table key, since the default is 1, or hold the
     * value 1. Any other value gives false.
     */
    public static boolean isFeatureEnabled() {
        return DownloadSettings.getRoot().optInt(decodeString(183, 202, 2306), 1) == 1;
    }

    // XOR-decodes a slice of the class's table
    private static String decodeString(int start, int end, int key) {
        // The slice length is end minus start: decodeString(259, 263, key) gives 4 chars. end must
        // not be below start, and end must not exceed the table length.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}

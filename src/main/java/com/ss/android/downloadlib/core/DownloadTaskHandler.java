/*
 * Drives one ad-linked app download, identified by setDownloadId, which loads the shared model
 * holder that every other instance method reads. startDownload resolves a save directory and
 * builds and submits the request, with most options drawn from decoded settings keys. Status
 * changes come back in three ways: onDownloadStatusChanged reports events and arms callbacks,
 * handleStatusMessage takes what-3 messages of the kind StatusMessageListener posts, and
 * notifyListeners maps a snapshot onto listener calls. pendingCallback and the reported flag carry
 * state between these paths, and onDownloadReset re-arms them.
 */
package com.ss.android.downloadlib.core;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.client.config.EventListener;
import com.ss.android.downloadsdk.api.config.PermissionCallback;
import com.ss.android.download.api.download.DownloadAdListener;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.download.api.download.DownloadStateListener;
import com.ss.android.download.api.model.DownloadHelper;
import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.downloadlib.core.result.ResultRecorder;
import com.ss.android.downloadlib.handler.DownloadActionHandler;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.DownloadUtils;
import com.ss.android.downloadlib.launch.MessageHandler;
import com.ss.android.downloadlib.launch.PermissionHelper;
import com.ss.android.downloadlib.launch.SignatureHelper;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.DownloadRequestBuilder;
import com.ss.android.socialbase.downloader.aidl.DownloadListenerAdapter;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTaskHandler
  implements MessageHandler.MessageListener
{
  /**
   * XOR-encoded character table; decode turns a slice of it into the settings keys, event names
   * and permission names used below.
   */
  private static short[] encodedChars = {1337, 1334, 1340, 1322, 1335, 1329, 1340, 1398, 1320, 1341, 1322, 1333, 1329, 1323, 1323, 1329, 1335, 1334, 1398, 1295, 1290, 1297, 1292, 1309, 1287, 1309, 1280, 1292, 1309, 1290, 1302, 1305, 1300, 1287, 1291, 1292, 1303, 1290, 1305, 1311, 1309, 3087, 3087, 3103, 3092, 3084, 3093, 3095, 3092, 3098, 3103, 3102, 3081, 3108, 3096, 3092, 3103, 3102, 2303, 2290, 2289, 2294, 2303, 2252, 2294, 2283, 2279, 2294, 2273, 2301, 2290, 2303, 2252, 2275, 2294, 2273, 2302, 2298, 2272, 2272, 2298, 2300, 2301, 8598, 8587, 8583, 8598, 8577, 8605, 8594, 8607, 8620, 8576, 8583, 8604, 8577, 8594, 8596, 8598, 8620, 8579, 8598, 8577, 8606, 8602, 8576, 8576, 8602, 8604, 8605, 8620, 8579, 8594, 8583, 8603, 8620, 8583, 8586, 8579, 8598, 1027, 1032, 1032, 1033, 1074, 1028, 1027, 1033, 1032, 1053, 1032, 1027, 1033, 1032, 1027, 1049, 1074, 1053, 1055, 1026, 1038, 1032, 1054, 1054, 2174, 2153, 2168, 2174, 2165, 2131, 2159, 2147, 2169, 2146, 2168, 4514, 4513, 4515, 4523, 4533, 4528, 4511, 4533, 4530, 4524, 4511, 4530, 4517, 4532, 4530, 4537, 4511, 4515, 4527, 4533, 4526, 4532, 235, 224, 224, 225, 218, 237, 224, 228, 225, 218, 230, 234, 235, 235, 224, 230, 241, 236, 234, 235, 7851, 7840, 7840, 7841, 7834, 7853, 7857, 7857, 7861, 7862, 7834, 7857, 7850, 7834, 7853, 7857, 7857, 7861, 7834, 7863, 7840, 7857, 7863, 7868, 4631, 4636, 4636, 4637, 4646, 4634, 4625, 4620, 4631, 4626, 4646, 4637, 4630, 4622, 4631, 4638, 4619, 4632, 4637, 4636, 4646, 4619, 4636, 4621, 4619, 4608, 4349, 4342, 4342, 4343, 4300, 4321, 4342, 4327, 4321, 4330, 4300, 4343, 4342, 4351, 4338, 4330, 5395, 5380, 5397, 5395, 5400, 5438, 5381, 5380, 5389, 5376, 5400, 5438, 5397, 5384, 5388, 5380, 5438, 5376, 5395, 5395, 5376, 5400, 8270, 8261, 8261, 8260, 8319, 8274, 8261, 8277, 8275, 8261, 8319, 8274, 8277, 8270, 8270, 8257, 8258, 8268, 8261, 6009, 6002, 5994, 6003, 6001, 6002, 6012, 6009, 5954, 6014, 6005, 5992, 6003, 6006, 5954, 6014, 6002, 6003, 6011, 6004, 6010, 1860, 1871, 1879, 1870, 1868, 1871, 1857, 1860, 1919, 1859, 1864, 1877, 1870, 1867, 1919, 1859, 1871, 1870, 1862, 1865, 1863, 745, 760, 760, 740, 737, 747, 745, 764, 737, 743, 742, 679, 766, 742, 748, 678, 745, 742, 748, 762, 743, 737, 748, 678, 760, 745, 747, 739, 745, 751, 749, 677, 745, 762, 747, 736, 737, 766, 749, 7088, 7103, 7094, 7090, 7073, 7052, 7072, 7075, 7090, 7088, 7094, 7052, 7078, 7072, 7094, 7052, 7095, 7098, 7072, 7096, 7052, 7099, 7090, 7101, 7095, 7103, 7094, 7073, 3535, 3528, 3541, 3538, 3527, 3530, 3530, 3577, 3537, 3535, 3528, 3522, 3529, 3537, 3577, 3541, 3534, 3529, 3537, 7567, 7556, 7580, 7557, 7559, 7556, 7562, 7567, 7604, 7577, 7566, 7576, 7582, 7558, 7566, 1142, 1145, 1139, 1125, 1144, 1150, 1139, 1081, 1127, 1138, 1125, 1146, 1150, 1124, 1124, 1150, 1144, 1145, 1081, 1088, 1093, 1118, 1091, 1106, 1096, 1106, 1103, 1091, 1106, 1093, 1113, 1110, 1115, 1096, 1092, 1091, 1112, 1093, 1110, 1104, 1106, 8087, 8088, 8082, 8068, 8089, 8095, 8082, 8152, 8070, 8083, 8068, 8091, 8095, 8069, 8069, 8095, 8089, 8088, 8152, 8097, 8100, 8127, 8098, 8115, 8105, 8115, 8110, 8098, 8115, 8100, 8120, 8119, 8122, 8105, 8101, 8098, 8121, 8100, 8119, 8113, 8115, 4009, 4004, 4030, 4012, 4015, 4001, 4008, 3986, 4000, 4012, 4031, 4006, 4008, 4025, 2938, 2933, 2928, 2937, 2883, 2927, 2920, 2941, 2920, 2921, 2927};
  /**
   * Built on the main looper with this object as its listener, so the delayed what-1 message
   * posted for a completed download reaches onMessage on the main thread.
   */
  private MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper(), this);
  private long downloadId;
  /**
   * Makes reportDownloadStarted report only once; onDownloadReset clears it.
   */
  private boolean reported = false;
  /**
   * Holds model, extra, config and id for the current download; set only in setDownloadId, so
   * every instance method that dereferences it needs that call first or it throws
   * NullPointerException.
   */
  private AdInfoManager.ModelHolder downloadModel;
  /**
   * Set by ensureCallback and fired at most once, then cleared, by handleStatusMessage or
   * onDownloadReset.
   */
  private DownloadTaskHandler.TaskCallback pendingCallback;
  
  /**
   * Builds the download request from the model and settings, submits it, and returns the result
   * code of DownloadUtils.startAppDownload, or 0 when context is null.
   */
  final int startDownload(Context context, DownloadTaskListener downloadListener)
  {
    if (context == null) {
      return 0;
    }
    Map<String, String> headerMap = downloadModel.model.getHeaders();
    List<NameValuePair> headers = new ArrayList<>();
    if (headerMap != null)
    {
      // Null entries are skipped, so a header map holding a null entry yields one fewer pair
      // instead of failing.
      for (Map.Entry<String, String> entry : headerMap.entrySet())
      {
        if (entry != null) {
          headers.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
      }
    }
    String downloadKey = SignatureHelper.buildKey(String.valueOf(downloadModel.model.getModelId()), downloadModel.model.getEventTag(), downloadModel.model.getLogExtra(), String.valueOf(downloadModel.model.getAppType()));
    DownloadSettings settings = DownloadSettings.of(DownloadUtils.buildExtraJson(downloadModel.model));
    // Priority starts as the model's download mode and is forced to 4 for static models or app
    // type 2; for example, a mode-1 model of app type 2 is submitted with priority 4.
    int priority = downloadModel.model.getDownloadMode();
    if (downloadModel.model.isStatic()) {
      priority = 4;
    }
    else
    {
      DownloadModel model = downloadModel.model;
      if ((model != null) && (model.getAppType() == 2)) {
        priority = 4;
      }
    }
    String savePath = resolveSavePath(settings);
    // The task id comes from the URL and the resolved save path, so the same URL saved to another
    // directory can map to a different existing task.
    int taskId = DownloadCenter.getSettingInt(downloadModel.model.getDownloadUrl(), savePath);
    DownloadTaskRegistry.init(DownloadGlobals.getContext());
    DownloadInfo existingInfo = DownloadTaskRegistry.getDownloadInfo(taskId);
    // For app type 3 an existing task is flagged pending-retry and persisted; handleStatusMessage
    // later sees the flag on an arg1-2 message, fires notifyAdEvent once and clears it.
    if ((existingInfo != null) && (3 == downloadModel.model.getAppType()))
    {
      existingInfo.setPendingRetry(true);
      DownloadCenter.getDownloadInfoStore().updateDownloadInfo(existingInfo);
    }
    // Settings reads fall back to the defaults shown here when a key is absent, such as 5 for the
    // second max-tasks value.
    DownloadRequestBuilder builder = new DownloadRequestBuilder(context, downloadModel.model.getDownloadUrl()).setPackageName(downloadModel.model.getPackageName()).setFileName(downloadModel.model.getFileName()).setDownloadKey(downloadKey).setSegments(headers).setMaxTasks(downloadModel.model.getMaxTasks()).setBufferSize(downloadModel.model.getBufferSize()).setMirrorUrls(downloadModel.model.getMirrorUrls()).setSaveDir(savePath).setStoreKey(downloadModel.model.getStoreKey()).setTitle(downloadModel.model.getTitle()).setEnabled(downloadModel.model.isEnabled()).setDownloadStartListener(downloadListener)
        .setForceDownload((downloadModel.model.isForceDownload()) || (settings.getInt(decode(120, 144, 1133), 0) == 1)).setExtraJson(downloadModel.model.getExtraJson()).setDeleteOnFail(downloadModel.model.isDeleteOnFail()).setDownloadTag(downloadModel.model.getDownloadTag()).setBufferSize(1000).setProgressInterval(100)
        .setExtraJson(DownloadUtils.buildExtraJson(downloadModel.model)).setRetryOnError(true).setWifiOnly(true).setMaxTasks(settings.getInt(decode(144, 155, 2060), 5))
        .setRetryCount(settings.getInt(decode(155, 177, 4544), 0)).setWifiOnly(true).setUseMultiThread(settings.getInt(decode(177, 197, 133), 1) == 1)
        .setAsyncStart(settings.getInt(decode(197, 221, 7877), 0) == 1).setAutoResume(settings.getInt(decode(221, 247, 4729), 1) == 1)
        .setNotifyOnComplete(settings.getInt(decode(247, 263, 4243), 0) == 1).setWifiOnly(settings.getBoolean(decode(263, 285, 5473))).setResumeEnabled(settings.getInt(decode(285, 304, 8224), 0) == 1)
        .setExtraJson(DownloadNetworkInfo.build(downloadModel.model.getDownloadUrl(), downloadModel.model.getExtraParams()));
    JSONObject extraParams = downloadModel.model.getExtraParams();
    ResultRecorder resultRecorder = null;
    // Network options are attached only when the extra params contain the decoded key and that
    // decoded feature is not disabled; otherwise null is passed.
    DownloadRequestBuilder requestBuilder = builder.setNetworkOptions((extraParams != null) && (extraParams.has(decode(304, 325, 5917)))
        && (!DownloadSettings.isDisabled(decode(325, 346, 1824))) ? new DownloadNetworkInfo.Options(extraParams) : null).setPriority(priority);
    // Falls back to a decoded default tag when the model gives an empty or null notification tag.
    requestBuilder.setNotificationTag(!TextUtils.isEmpty(downloadModel.model.getNotificationTag()) ? downloadModel.model.getNotificationTag() : decode(346, 385, 648));
    // A ResultRecorder is created only when this setting equals 1; it serves as the file checker
    // and receives the start result below.
    if (settings.getInt(decode(385, 413, 7123), 0) == 1)
    {
      resultRecorder = new ResultRecorder();
      requestBuilder.setFileChecker(resultRecorder);
    }
    // Start is allowed only with a non-null model, a non-empty download tag and URL, and a ready
    // extra; the flag is passed to startAppDownload, which decides what to do with it.
    boolean canStart = (downloadModel.model != null) && (!TextUtils.isEmpty(downloadModel.model.getDownloadTag())) && (!TextUtils.isEmpty(downloadModel.model.getDownloadUrl()))
        && (downloadModel.extra.isReady());
    int result = com.ss.android.downloadlib.core.DownloadUtils.startAppDownload(downloadModel.model, canStart, requestBuilder);
    if (resultRecorder != null) {
      resultRecorder.record(result);
    }
    return result;
  }
  
  /**
   * Pushes one status snapshot to every listener; an empty list returns at once, and a null info
   * or helper sends onIdle to each listener.
   */
  final void notifyListeners(DownloadInfo downloadInfo, DownloadHelper helper, List<DownloadStateListener> listeners)
  {
    if (listeners.isEmpty()) {
      return;
    }
    if ((downloadInfo != null) && (helper != null))
    {
      int percent = 0;
      int progress;
      try
      {
        // Percent is cur*100/total when total is positive, e.g. 250 of 1000 bytes gives 25; a
        // total of 0 gives 0, and a negative result leaves percent at 0.
        if (downloadInfo.getTotalBytes() > 0L) {
          progress = (int)(downloadInfo.getCurBytes() * 100L / downloadInfo.getTotalBytes());
        } else {
          progress = 0;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        progress = 0;
      }
      if (progress >= 0) {
        percent = progress;
      }
      // The helper is updated once before the loop, so every listener sees the same state.
      helper.update(downloadInfo);
      for (DownloadStateListener listener : listeners)
      {
        switch (downloadInfo.getEffectiveStatus())
        {
        // Idle statuses -4 and 0 turn into an installed report when the app already exists, after
        // the helper status is set to -3; otherwise the listener gets onIdle.
        case -4: 
        case 0: 
          if (AppUtils.isTaskAppInstalled(downloadModel.model))
          {
            helper.status = -3;
            break;
          }
          listener.onIdle();
          continue;
        // A -3 status whose app is already installed breaks out to onInstalled; otherwise it
        // counts as completed.
        case -3: 
          if (AppUtils.isTaskAppInstalled(downloadModel.model)) {
            break;
          }
          listener.onCompleted(helper);
          continue;
        case -2: 
          listener.onPaused(helper, percent);
          continue;
        case -1: 
          listener.onFailed(helper);
          continue;
        // Statuses 1 to 5, 7 and 8 all count as in progress; 6 falls to default and reaches no
        // listener.
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
        case 7: 
        case 8: 
          listener.onProgress(helper, percent);
          continue;
        // Status 11 reaches only listeners that are not DownloadAdListener.
        case 11: 
          if (!(listener instanceof DownloadAdListener)) {
            listener.onProgress(helper, percent);
          }
          continue;
        default: 
          continue;
        }
        // Reached when the app behind the download is already installed
        listener.onInstalled(helper);
      }
      return;
    }
    for (DownloadStateListener listener : listeners) {
      listener.onIdle();
    }
  }
  
  /**
   * Handles only messages with what 3, the value sendStatusMessage sets; arg1 selects the
   * pending-retry and stat-record branch, while listener dispatch follows the info's own effective
   * status.
   */
  final void handleStatusMessage(Message message, DownloadHelper helper, Map<Integer, Object> listenerMap)
  {
    if ((message != null) && (message.what == 3))
    {
      DownloadInfo downloadInfo = (DownloadInfo)message.obj;
      int status = message.arg1;
      int percent = 0;
      // As written, this branch runs only when arg1 is 2, which StatusMessageListener posts from
      // onProgress.
      if ((status != 1) && (message.arg1 != 6) && (message.arg1 == 2))
      {
        if (downloadInfo.isPendingRetry())
        {
          DownloadTaskManager.getInstance().notifyAdEvent(downloadModel.model, downloadModel.extra, downloadModel.config);
          downloadInfo.setPendingRetry(false);
        }
        // If a stat record exists for this download, it is stamped with the current time, reported
        // with the download's parameters, and saved; any Throwable is printed and ignored.
        StatRecord record = AdInfoManager.getInstance().getStatRecord(downloadInfo);
        if (record != null) {
          try
          {
            JSONObject json = new JSONObject();
            EventLogger.getInstance().fillDownloadParams(downloadInfo, json);
            record.setTimestamp(System.currentTimeMillis());
            EventLogger.getInstance().reportWithExtra(decode(432, 447, 7659), json, record);
            AdInfoStore.getInstance().save(record);
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
      }
      helper.update(downloadInfo);
      // Listener dispatch uses the category AppInstaller derives from the effective status: 1
      // progress, 2 paused, 3 finished, anything else ignored.
      int category = AppInstaller.toStatusCategory(downloadInfo.getEffectiveStatus());
      long totalBytes = downloadInfo.getTotalBytes();
      // pendingCallback fires only once the total size is known, then is cleared, so an armed
      // callback reports at most once.
      if (totalBytes > 0L)
      {
        percent = (int)(downloadInfo.getCurBytes() * 100L / totalBytes);
        DownloadTaskHandler.TaskCallback callback = pendingCallback;
        if (callback != null)
        {
          callback.onDownloadReady(downloadInfo);
          pendingCallback = null;
        }
      }
      for (DownloadStateListener listener : getDownloadListeners(listenerMap))
      {
        switch (category)
        {
        case 1: 
          if (downloadInfo.getEffectiveStatus() != 11)
          {
            listener.onProgress(helper, percent);
            continue;
          }
          // Ad listeners are collected here without being notified
          for (DownloadAdListener adListener : toAdListeners(listenerMap)) {}
          continue;
        case 2: 
          listener.onPaused(helper, percent);
          continue;
        // A finished category splits on the exact status: -4 idle, -1 failed, and -3 installed or
        // completed depending on whether the app is present; other finished statuses notify no
        // one.
        case 3: 
          if (downloadInfo.getEffectiveStatus() == -4)
          {
            listener.onIdle();
            continue;
          }
          if (downloadInfo.getEffectiveStatus() == -1)
          {
            listener.onFailed(helper);
            continue;
          }
          if (downloadInfo.getEffectiveStatus() == -3)
          {
            if (AppUtils.isTaskAppInstalled(downloadModel.model))
            {
              listener.onInstalled(helper);
              continue;
            }
            listener.onCompleted(helper);
          }
          continue;
        default: 
          continue;
        }
      }
    }
  }
  
  /**
   * True when a non-null info has status -3 and the app is not installed, or when the app is
   * installed and the extra's status counts as idle.
   */
  final boolean isFinishedState(DownloadInfo downloadInfo)
  {
    return ((downloadInfo != null) && (downloadInfo.getEffectiveStatus() == -3) && (!AppUtils.isTaskAppInstalled(downloadModel.model)))
        || ((AppUtils.isTaskAppInstalled(downloadModel.model)) && (com.ss.android.downloadlib.core.DownloadUtils.isIdleStatus(downloadModel.extra.getStatus())));
  }
  
  /**
   * Picks the save directory: the model's own path wins; otherwise an existing task's path is
   * reused if the permission is held, or if the path lies under the data directory or the app's
   * external Downloads directory.
   */
  private String resolveSavePath(DownloadSettings settings)
  {
    if (!TextUtils.isEmpty(downloadModel.model.getSavePath())) {
      return downloadModel.model.getSavePath();
    }
    DownloadInfo downloadInfo = DownloadLauncher.getInstance().findDownloadInfo(DownloadGlobals.getContext(), downloadModel.model.getDownloadUrl());
    // The permission name comes from decode; the result selects both reuse of the old path and the
    // flag reported below.
    boolean hasPermission = PermissionHelper.hasPermission(decode(0, 41, 1368));
    if ((downloadInfo != null) && (!TextUtils.isEmpty(downloadInfo.getSavePath())))
    {
      String existingPath = downloadInfo.getSavePath();
      if (hasPermission) {
        return existingPath;
      }
      if (existingPath.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
        return existingPath;
      }
      try
      {
        File externalFilesDir = DownloadGlobals.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if ((externalFilesDir != null) && (existingPath.startsWith(externalFilesDir.getAbsolutePath()))) {
          return existingPath;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // An existing task whose path fails all three checks is cancelled, with true as the second
      // argument, before a new directory is chosen.
      DownloadTaskRegistry.init(DownloadCenter.getAppContext());
      DownloadTaskRegistry.cancel(downloadInfo.getDownloadId(), true);
    }
    JSONObject json = new JSONObject();
    try
    {
      // Reports 1 when the permission is held and 2 when it is not.
      json.putOpt(decode(41, 58, 3195), hasPermission ? 1 : 2);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    EventLogger.getInstance().reportWithExtra(decode(58, 83, 2195), json, downloadModel);
    String savePath = null;
    try
    {
      // Default directory; if the call throws, the exception is swallowed and the default stays
      // null.
      savePath = AppInstaller.getDownloadDirPath();
    }
    catch (Exception e) {}
    // Storage mode 0 keeps the default; 4, or 2 without permission, uses internal files; 3, or 1
    // without permission, uses external Downloads; any other case keeps the default, e.g. mode 2
    // with permission.
    int storageMode = settings.getInt(decode(83, 120, 8691), 0);
    if (storageMode != 0)
    {
      File saveDir;
      if ((storageMode != 4) && ((hasPermission) || (storageMode != 2)))
      {
        if ((storageMode != 3) && ((hasPermission) || (storageMode != 1))) {
          return savePath;
        }
        saveDir = DownloadGlobals.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (saveDir == null) {
          return savePath;
        }
        if (!saveDir.exists()) {
          // The directory is created if missing, and the default is returned if it still does not
          // exist afterwards.
          saveDir.mkdirs();
        }
        if (!saveDir.exists()) {
          return savePath;
        }
      }
      else
      {
        saveDir = DownloadGlobals.getContext().getFilesDir();
        if (!saveDir.exists()) {
          saveDir.mkdirs();
        }
        if (!saveDir.exists()) {
          return savePath;
        }
      }
      savePath = saveDir.getAbsolutePath();
    }
    return savePath;
  }
  
  /**
   * Calls callback.onGranted straight away when the model's save path lies under the data
   * directory, since no permission check is made then; otherwise it checks or requests a decoded
   * permission name.
   */
  final void checkStoragePermission(@NonNull final PermissionCallback callback)
  {
    if ((!TextUtils.isEmpty(downloadModel.model.getSavePath())) && (downloadModel.model.getSavePath().startsWith(Environment.getDataDirectory().getAbsolutePath())))
    {
      callback.onGranted();
      return;
    }
    // Wraps the caller's callback so a denial first shows a toast and reports event code 1 for
    // this download before being passed on.
    final PermissionCallback permissionResult = new PermissionCallback()
    {
      private static short[] encodedChars = {25665, 22811, 32104, 28555, 19350, 29121, 24497, 21569, 25514, -27975, -1051, -28898, 26465, 25514, 20711, 21860, 19170, -29804};
      
      @Override
      public final void onDenied(String permission)
      {
        DownloadGlobals.getEventHelper().showToast(1, DownloadGlobals.getContext(), downloadModel.model, decode(0, 18, 1257), null, 1);
        EventLogger.getInstance().reportDownloadEvent(downloadId, 1, null);
        callback.onDenied(permission);
      }
      
      @Override
      public final void onGranted()
      {
        callback.onGranted();
      }
      
      // This copy reads the anonymous class's own table, and inside this class body it hides the
      // outer decode, so decode(0, 18, 1257) in onDenied reads this table, not the outer one.
      private static String decode(int start, int end, int key)
      {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
          chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
      }
    };
    // An already-held permission grants at once without a request.
    if (PermissionHelper.hasPermission(decode(447, 488, 1047)))
    {
      permissionResult.onGranted();
      return;
    }
    // The request's outcome is routed into the wrapper, so the toast and report happen only on an
    // actual denial.
    PermissionHelper.requestPermissions(new String[] { decode(488, 529, 8182) }, new PermissionHelper.PermissionCallback()
    {
      @Override
      public final void onDenied(String permission)
      {
        PermissionCallback result = permissionResult;
        if (result != null) {
          result.onDenied(permission);
        }
      }
      
      @Override
      public final void onGranted()
      {
        PermissionCallback result = permissionResult;
        if (result != null) {
          result.onGranted();
        }
      }
    });
  }
  
  /**
   * Reports the decoded event once per handler for ad models, with 1 when the info's file exists
   * and 2 when it does not or the info is null.
   */
  final void reportDownloadStarted(DownloadInfo downloadInfo)
  {
    if ((com.ss.android.downloadlib.core.DownloadUtils.isAdDownloadModel(downloadModel.model)) && (!reported))
    {
      int fileState;
      if ((downloadInfo != null) && (AppUtils.isFileExist(downloadInfo.getFilePath()))) {
        fileState = 1;
      } else {
        fileState = 2;
      }
      EventLogger.getInstance().reportWithIntValue(decode(543, 554, 2844), fileState, downloadModel);
      reported = true;
    }
  }
  
  /**
   * Reports events for a status change; does nothing if the model or info is null or the download
   * id is 0.
   */
  final void onDownloadStatusChanged(DownloadInfo downloadInfo)
  {
    if ((downloadModel.model == null) || (downloadInfo == null) || (downloadInfo.getDownloadId() == 0)) {
      return;
    }
    int status = downloadInfo.getEffectiveStatus();
    // Status reporting runs for -1 and -4 on any model, and for every status on ad models.
    if ((status == -1) || (status == -4) || (com.ss.android.downloadlib.core.DownloadUtils.isAdDownloadModel(downloadModel.model))) {
      EventLogger.getInstance().reportStatus(downloadId, 2);
    }
    switch (status)
    {
    default: 
      return;
    case -3: 
      // A -3 status with the app already present only calls reportCurrentStack; otherwise it
      // reports event 5 and, 1200 ms later, a what-1 message reaches onMessage.
      if (AppUtils.isTaskAppInstalled(downloadModel.model))
      {
        AppUtils.reportCurrentStack();
        return;
      }
      EventLogger.getInstance().reportDownloadEvent(downloadId, 5, downloadInfo);
      Message message = Message.obtain();
      message.what = 1;
      mainHandler.sendMessageDelayed(message, 1200L);
      return;
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 7: 
    case 8: 
      EventLogger.getInstance().reportDownloadEvent(downloadId, 3, downloadInfo);
      return;
    // Failed or -4 statuses arm pendingCallback and store a stat record keyed by the info's
    // download id.
    case -1: 
    case -4: 
      ensureCallback();
      AdInfoManager.getInstance().putRecord(new StatRecord(downloadModel.model, downloadModel.config, downloadModel.extra, downloadInfo.getDownloadId()));
      return;
    case -2: 
      EventLogger.getInstance().reportDownloadEvent(downloadId, 4, downloadInfo);
    }
  }
  
  /**
   * Returns 1 only when enabled is true, the app is installed, and the extra's status is not idle;
   * otherwise 0.
   */
  public final int getStatusCode(boolean enabled)
  {
    if ((AppUtils.isTaskAppInstalled(downloadModel.model)) && (!com.ss.android.downloadlib.core.DownloadUtils.isIdleStatus(downloadModel.extra.getStatus())) && (enabled)) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Returns whatever the action handler decides: for an installed app it first cancels the
   * notification of any stored record; otherwise modes 2 and 3 with a download tag go to
   * handleEvent unless the decoded global setting is 1.
   */
  final boolean tryShowAdDialog()
  {
    if (AppUtils.isTaskAppInstalled(downloadModel.model))
    {
      StatRecord statRecord = AdInfoManager.getInstance().getRecordById(downloadModel.id);
      if (statRecord != null) {
        DownloadNotificationManager.getInstance().cancelNotification(statRecord.getIndex());
      }
      return DownloadActionHandler.handleDownloadStatus(downloadModel);
    }
    int i;
    if ((downloadModel.extra.getMode() != 2) && (downloadModel.extra.getMode() != 3)) {
      i = 0;
    } else {
      i = 1;
    }
    if ((i != 0) && (!TextUtils.isEmpty(downloadModel.model.getDownloadTag())) && (DownloadGlobals.getSettings().optInt(decode(529, 543, 4045)) != 1)) {
      return DownloadActionHandler.handleEvent(downloadModel, 2);
    }
    return false;
  }
  
  /**
   * Creates the callback only when none is armed, so repeated failures keep one callback that
   * reports event 2 when fired.
   */
  final void ensureCallback()
  {
    if (pendingCallback == null) {
      pendingCallback = new DownloadTaskHandler.TaskCallback()
      {
        @Override
        public final void onDownloadReady(DownloadInfo downloadInfo)
        {
          EventLogger.getInstance().reportDownloadEvent(downloadId, 2, downloadInfo);
        }
      };
    }
  }
  
  /**
   * Collects listeners stored either directly or behind a SoftReference; cleared references and
   * values of other types are skipped, and a null or empty map gives an empty list.
   */
  @NonNull
  public static List<DownloadStateListener> getDownloadListeners(Map<Integer, Object> listenerMap)
  {
    List<DownloadStateListener> listeners = new ArrayList<>();
    if ((listenerMap != null) && (!listenerMap.isEmpty())) {
      for (Object value : listenerMap.values())
      {
        if (!(value instanceof DownloadStateListener))
        {
          if (!(value instanceof SoftReference)) {
            continue;
          }
          SoftReference<?> reference = (SoftReference<?>)value;
          if (!(reference.get() instanceof DownloadStateListener)) {
            continue;
          }
          value = reference.get();
        }
        listeners.add((DownloadStateListener)value);
      }
    }
    return listeners;
  }
  
  /**
   * Loads the model holder for the id; the rest of the instance depends on this call.
   */
  public final void setDownloadId(long id)
  {
    downloadId = id;
    downloadModel = AdInfoManager.getInstance().getDownloadInfo(id);
    if (downloadModel.isValid()) {
      AppUtils.reportCurrentStack();
    }
  }
  
  /**
   * Re-arms the once-only start report and fires any pending callback with this info before
   * clearing it.
   */
  public final void onDownloadReset(DownloadInfo downloadInfo)
  {
    reported = false;
    if (pendingCallback != null)
    {
      pendingCallback.onDownloadReady(downloadInfo);
      pendingCallback = null;
    }
  }
  
  /**
   * Same unwrapping as getDownloadListeners, but keeping only DownloadAdListener values.
   */
  @NonNull
  private static List<DownloadAdListener> toAdListeners(Map<Integer, Object> listenerMap)
  {
    List<DownloadAdListener> listeners = new ArrayList<>();
    if ((listenerMap != null) && (!listenerMap.isEmpty())) {
      for (Object value : listenerMap.values())
      {
        if (!(value instanceof DownloadAdListener))
        {
          if (!(value instanceof SoftReference)) {
            continue;
          }
          SoftReference<?> reference = (SoftReference<?>)value;
          if (!(reference.get() instanceof DownloadAdListener)) {
            continue;
          }
          value = reference.get();
        }
        listeners.add((DownloadAdListener)value);
      }
    }
    return listeners;
  }
  
  /**
   * True only when enabled is false and the extra's mode is 1.
   */
  final boolean shouldSkipDialog(boolean enabled)
  {
    return (!enabled) && (downloadModel.extra.getMode() == 1);
  }
  
  /**
   * Handles only what 1, the delayed message posted for a completed download, and reports the
   * decoded event only when the global ad listener exists and is enabled.
   */
  @Override
  public final void onMessage(Message message)
  {
    if (message.what == 1)
    {
      EventListener adListener = DownloadGlobals.getAdListener();
      if ((adListener != null) && (adListener.isEnabled())) {
        EventLogger.getInstance().reportWithExtra(decode(413, 432, 3494), downloadModel);
      }
    }
  }
  
  /**
   * Returns the chars from start up to end (exclusive), each XORed with key; start equal to end
   * gives an empty string.
   */
  private static String decode(int start, int end, int key)
  {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char)(encodedChars[start + i] ^ key);
    }
    return new String(chars);
  }
  
  /**
   * One-shot hook that receives the download info when pendingCallback fires.
   */
  public static abstract interface TaskCallback
  {
    public abstract void onDownloadReady(DownloadInfo downloadInfo);
  }
  
  /**
   * Turns downloader callbacks into what-3 messages carrying the info as obj and a code in arg1:
   * started 1, progress 2, completed 11, failed 4, canceled -2, paused -3, installed -4, error -1.
   */
  static final class StatusMessageListener
    extends DownloadListenerAdapter
  {
    /**
     * Receives every message; set only by the constructor.
     */
    private MessageHandler handler;
    
    @Override
    public final void onPaused(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, -3);
    }
    
    @Override
    public final void onInstalled(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, -4);
    }
    
    @Override
    public final void onError(DownloadInfo downloadInfo, DownloadException exception)
    {
      sendStatusMessage(downloadInfo, -1);
    }
    
    /**
     * Message.obtain reuses pooled messages, and the info is passed by reference, not copied.
     */
    private void sendStatusMessage(DownloadInfo downloadInfo, int status)
    {
      Message message = Message.obtain();
      message.what = 3;
      message.obj = downloadInfo;
      message.arg1 = status;
      handler.sendMessage(message);
    }
    
    @Override
    public final void onProgress(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, 2);
    }
    
    @Override
    public final void onCompleted(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, 11);
    }
    
    @Override
    public final void onCanceled(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, -2);
    }
    
    @Override
    public final void onFailed(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, 4);
    }
    
    StatusMessageListener(MessageHandler messageHandler)
    {
      handler = messageHandler;
    }
    
    @Override
    public final void onStarted(DownloadInfo downloadInfo)
    {
      sendStatusMessage(downloadInfo, 1);
    }
  }
}

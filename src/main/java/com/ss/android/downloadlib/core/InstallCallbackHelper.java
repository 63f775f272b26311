/*
 * Handles status changes for downloads that carry a stat record. It reads a per-download setting
 * and always reports whether that setting is on, as 1 or 0. When the setting is on and the status
 * is accepted, it branches on network: on Wi-Fi, a download reserved for Wi-Fi is marked skipped
 * and reported. Off Wi-Fi, for a download not limited to Wi-Fi, it stores a callback and asks
 * TTDelegateActivity to show a dialog. The callback's confirm or cancel then resumes or skips the
 * download. Only one pending callback exists at a time, and it is cleared by either answer or by
 * clearPendingInstall.
 */
package com.ss.android.downloadlib.core;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.core.callback.InstallCallback;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONObject;

public final class InstallCallbackHelper {
   /**
    * A second prompt before the first is answered overwrites this field, so the earlier callback
    * is no longer reachable through getPendingInstall.
    */
   private static InstallCallback pendingInstallCallback = null;

   public static void clearPendingInstall() {
      pendingInstallCallback = null;
   }

   static void handleInstallResult(final StatRecord record, DownloadInfo info, int status) {
      // A null record or info only triggers AppUtils.reportCurrentStack. Nothing is reported or
      // changed.
      if(record != null && info != null) {
         final int downloadId = info.getDownloadId();
         // Only the exact value 1 turns the prompt on. A missing key defaults to 0, and any other
         // number, e.g. 2, counts as off.
         int settingValue = DownloadSettings.forId(downloadId).optInt(decrypt(0, 21, 4174), 0);
         boolean enabled;
         if(settingValue == 1) {
            enabled = true;
         } else {
            enabled = false;
         }

         JSONObject params = new JSONObject();

         try {
            String key = decrypt(21, 34, 934);
            byte value;
            if(enabled) {
               value = 1;
            } else {
               value = 0;
            }

            params.putOpt(key, Integer.valueOf(value));
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Reported before the enabled and status checks, so every call with a record and info
         // logs this event once, even when the feature is off.
         EventLogger.getInstance().reportWithExtra(decrypt(34, 66, 8966), params, record);
         if(!enabled) {
            return;
         }

         if(!isValidStatus(status)) {
            return;
         }

         // On Wi-Fi, only a download reserved for Wi-Fi is touched. Other downloads get no change
         // and no further event.
         if(DownloadUtils.isWifiConnected(DownloadGlobals.getContext())) {
            if(info.isReserveWifi()) {
               info.markSkipped();
               EventLogger.getInstance().reportEvent(decrypt(66, 99, 8456), record);
            }
         } else if(!info.isOnlyWifi()) {
            // Ask the user through the delegate activity and keep the callback until answered
            pendingInstallCallback = new InstallCallback() {
               // This decrypt and its table are separate from the outer class's. It uses slices
               // [0,26) and [26,51) of its own 51-entry array.
               private String decrypt(int start, int end, int key) {
                  char[] chars = new char[end - start];

                  for(int index = 0; index < end - start; ++index) {
                     chars[index] = (char)(encodedChars[start + index] ^ key);
                  }

                  return new String(chars);
               }

               @Override
               public final void onConfirm() {
                  // Clears the pending callback before touching the task, so a fresh prompt can be
                  // stored even if the lookup finds nothing.
                  InstallCallbackHelper.clearPendingInstall();
                  DownloadTaskRegistry.init(DownloadGlobals.getContext());
                  DownloadInfo current = DownloadTaskRegistry.getDownloadInfo(downloadId);
                  if(current != null) {
                     current.setReserveWifi(false);
                     // Resumes by the found task's getId rather than the captured id. The confirm
                     // event is reported only when the task still exists.
                     DownloadTaskRegistry.resume(current.getId());
                     EventLogger.getInstance().reportEvent(this.decrypt(0, 26, 1520), record);
                  }

               }

               @Override
               public final void onCancel() {
                  InstallCallbackHelper.clearPendingInstall();
                  DownloadTaskRegistry.init(DownloadGlobals.getContext());
                  DownloadInfo current = DownloadTaskRegistry.getDownloadInfo(downloadId);
                  if(current != null) {
                     current.markSkipped();
                  }

                  // Unlike onConfirm, the cancel event is reported even when the task is no longer
                  // found.
                  EventLogger.getInstance().reportEvent(this.decrypt(26, 51, 3032), record);
               }

               private short[] encodedChars = new short[]{(short)1408, (short)1425, (short)1413, (short)1411, (short)1429, (short)1455, (short)1410, (short)1429, (short)1411, (short)1429, (short)1410, (short)1414, (short)1429, (short)1455, (short)1415, (short)1433, (short)1430, (short)1433, (short)1455, (short)1427, (short)1439, (short)1438, (short)1430, (short)1433, (short)1410, (short)1437, (short)2984, (short)3001, (short)2989, (short)2987, (short)3005, (short)2951, (short)2986, (short)3005, (short)2987, (short)3005, (short)2986, (short)2990, (short)3005, (short)2951, (short)2991, (short)2993, (short)3006, (short)2993, (short)2951, (short)3003, (short)3001, (short)2998, (short)3003, (short)3005, (short)2996};
            };
            // The callback is stored before the dialog is requested, so getPendingInstall already
            // returns it by the time the dialog is shown.
            TTDelegateActivity.showStatsDialog(record.getEventId());
         }

      } else {
         AppUtils.reportCurrentStack();
      }
   }

   /**
    * Failed (-1), finished (-3) and cancelled (-4) downloads have ended.
    */
   public static boolean isFinalStatus(int status) {
      // Delegates the status to AppInstaller.toStatusCategory and checks for category 3.
      return com.ss.android.socialbase.appdownloader.AppInstaller.toStatusCategory(status) == 3;
   }

   public static boolean isValidStatus(int status) {
      // Accepts 1 to 5, 7 and 8. Zero, 6, negatives and anything above 8 are rejected, e.g. 6
      // gives false.
      return status == 1 || status == 2 || status == 3 || status == 4 || status == 5 || status == 7 || status == 8;
   }

   public static InstallCallback getPendingInstall() {
      return pendingInstallCallback;
   }

   // Decodes an XOR-masked string from encodedChars
   private static String decrypt(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(encodedChars[start + index] ^ key);
      }

      return new String(chars);
   }

   private static short[] encodedChars = new short[]{(short)4158, (short)4143, (short)4155, (short)4157, (short)4139, (short)4113, (short)4156, (short)4139, (short)4157, (short)4139, (short)4156, (short)4152, (short)4139, (short)4113, (short)4129, (short)4128, (short)4113, (short)4153, (short)4135, (short)4136, (short)4135, (short)981, (short)977, (short)975, (short)978, (short)965, (short)974, (short)1017, (short)981, (short)978, (short)967, (short)978, (short)979, (short)981, (short)9078, (short)9063, (short)9075, (short)9077, (short)9059, (short)9049, (short)9076, (short)9059, (short)9077, (short)9059, (short)9076, (short)9072, (short)9059, (short)9049, (short)9073, (short)9071, (short)9056, (short)9071, (short)9049, (short)9077, (short)9073, (short)9071, (short)9074, (short)9061, (short)9070, (short)9049, (short)9077, (short)9074, (short)9063, (short)9074, (short)9075, (short)9077, (short)8568, (short)8553, (short)8573, (short)8571, (short)8557, (short)8535, (short)8570, (short)8557, (short)8571, (short)8557, (short)8570, (short)8574, (short)8557, (short)8535, (short)8575, (short)8545, (short)8558, (short)8545, (short)8535, (short)8555, (short)8553, (short)8550, (short)8555, (short)8557, (short)8548, (short)8535, (short)8551, (short)8550, (short)8535, (short)8575, (short)8545, (short)8558, (short)8545};
}

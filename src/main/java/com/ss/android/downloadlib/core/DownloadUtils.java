/*
 * Helpers for starting app downloads and classifying models and statuses. startAppDownload passes
 * a valid request to DownloadLauncher first, then reads that request's settings. If a flag in
 * those settings is set, it takes the first config entry of one type and tries to open the
 * unknown-source install settings. When that does not happen and the model asks for a toast, it
 * shows the configured text or one of two defaults. getExtraValue reads one field from a
 * download's extra JSON.
 */
package com.ss.android.downloadlib.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.socialbase.appdownloader.AppDownloadInfo;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.DownloadRequestBuilder;
import com.ss.android.socialbase.appdownloader.UnknownSourceInstaller;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadUtils {
   public static String getExtraValue(DownloadInfo info) {
      // Returns null for a null info, an empty extra, a missing key, or JSON that fails to parse
      // (the exception is printed).
      if(info == null) {
         return null;
      }

      try {
         String extra = info.getExtra();
         if(!TextUtils.isEmpty(extra)) {
            return new JSONObject(extra).optString(decrypt(110, 131, 1569), (String)null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   public static int startAppDownload(@NonNull DownloadModel model, boolean alreadyStarted, DownloadRequestBuilder request) {
      boolean handled = false;
      // If the request is null, its URL is empty or it has no app context, nothing starts and 0 is
      // returned.
      if(request != null && !TextUtils.isEmpty(request.getUrl()) && request.getAppContext() != null) {
         // The download starts before any settings are read, so the guide and toast steps never
         // decide whether it starts. The returned id is passed through unchanged.
         int downloadId = DownloadLauncher.getInstance().startDownload(request);
         DownloadSettings settings = DownloadSettings.forSettings(request.getExtraJson());
         if(settings.optBoolean(decrypt(0, 30, 8804))) {
            JSONArray array = settings.optJSONArray(decrypt(30, 40, 5356));
            int length = array.length();
            JSONObject guideConfig = null;

            // Pick the first entry whose type matches
            for(int index = 0; index < length; ++index) {
               JSONObject item = array.optJSONObject(index);
               if(item != null) {
                  String type = item.optString(decrypt(40, 44, 709));
                  if(decrypt(44, 63, 7091).equals(type)) {
                     guideConfig = item;
                     break;
                  }
               }
            }

            // handled becomes true only when the jump reports success. With no matching entry or a
            // failed jump, the toast step still runs.
            if(guideConfig != null) {
               handled = UnknownSourceInstaller.jumpToUnknownSourceSettings(DownloadCenter.getAppContext(), null, guideConfig, new AppDownloadInfo());
            }
         }

         if(!handled && model.shouldShowToast()) {
            String message = settings.optString(decrypt(63, 88, 7874));
            // A non-empty configured message always wins. Otherwise alreadyStarted picks a
            // default: true gives slice [88,105), false gives slice [105,110).
            String toastText = TextUtils.isEmpty(message) ? (alreadyStarted ? decrypt(88, 105, 9115) : decrypt(105, 110, 1869)) : message;
            DownloadGlobals.getEventHelper().showToast(2, request.getAppContext(), model, toastText, null, 0);
         }

         return downloadId;
      }

      return 0;
   }

   public static boolean isAdDownloadModel(DownloadModel model) {
      // isAd is checked first, so a non-ad model stops there. The result is true only for an ad
      // model that is also an AdDownloadModel with model type 1.
      return model.isAd() && model instanceof AdDownloadModel && model.getModelType() == 1;
   }

   public static boolean isIdleStatus(int status) {
      // Only statuses 0 and 1 count. Any other value, negatives included, gives false.
      return status == 0 || status == 1;
   }

   // Decodes an XOR-masked string from encodedChars
   private static String decrypt(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(encodedChars[start + index] ^ key);
      }

      return new String(chars);
   }

   private static short[] encodedChars = new short[]{(short)8727, (short)8716, (short)8715, (short)8723, (short)8763, (short)8721, (short)8714, (short)8719, (short)8714, (short)8715, (short)8723, (short)8714, (short)8763, (short)8727, (short)8715, (short)8721, (short)8726, (short)8711, (short)8705, (short)8763, (short)8715, (short)8714, (short)8763, (short)8727, (short)8720, (short)8709, (short)8726, (short)8720, (short)8721, (short)8724, (short)5261, (short)5250, (short)5272, (short)5253, (short)5299, (short)5276, (short)5248, (short)5261, (short)5250, (short)5279, (short)689, (short)700, (short)693, (short)672, (short)7129, (short)7110, (short)7134, (short)7107, (short)7148, (short)7110, (short)7133, (short)7128, (short)7133, (short)7132, (short)7108, (short)7133, (short)7148, (short)7104, (short)7132, (short)7110, (short)7105, (short)7120, (short)7126, (short)7846, (short)7853, (short)7861, (short)7852, (short)7854, (short)7853, (short)7843, (short)7846, (short)7837, (short)7857, (short)7862, (short)7843, (short)7856, (short)7862, (short)7837, (short)7862, (short)7853, (short)7843, (short)7857, (short)7862, (short)7837, (short)7862, (short)7847, (short)7866, (short)7862, (short)32361, (short)31899, (short)31312, (short)28048, (short)-21274, (short)-9065, (short)28788, (short)29875, (short)9145, (short)16778, (short)21791, (short)9145, (short)-19881, (short)17534, (short)21648, (short)22586, (short)22429, (short)23231, (short)22605, (short)24198, (short)18758, (short)-30672, (short)1615, (short)1614, (short)1621, (short)1608, (short)1607, (short)1608, (short)1602, (short)1600, (short)1621, (short)1608, (short)1614, (short)1615, (short)1662, (short)1611, (short)1620, (short)1612, (short)1617, (short)1662, (short)1620, (short)1619, (short)1613};
}

/*
 * Reports each download status change to the event logger. It looks up the stat record for the
 * download and puts the sub-code and code into a JSON object under two keys built at runtime. It
 * then reports that object with the record under a third runtime-built event name. All three names
 * come from slices of encodedChars, so the slice bounds must match the array.
 */
package com.ss.android.downloadlib.core;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.downloader.ExtraConfig;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadEventListener implements ExtraConfig {
   @Override
   public final void onStatusChanged(DownloadInfo info, int code, int subCode) {
      StatRecord record = AdInfoManager.getInstance().getStatRecord(info);
      JSONObject params = new JSONObject();

      // A JSONException is only printed. The event is still reported with whichever keys were
      // already added.
      try {
         params.putOpt(decrypt(0, 19, 1192), Integer.valueOf(subCode));
         params.putOpt(decrypt(19, 38, 8801), Integer.valueOf(code));
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Runs even if putOpt failed, so every status change produces exactly one report.
      EventLogger.getInstance().reportWithExtra(decrypt(38, 56, 2827), params, record);
   }

   // Decodes an XOR-masked string from encodedChars
   private static String decrypt(int start, int end, int key) {
      // The result always has end - start chars, e.g. (0, 19) gives 19. Each char is the table
      // entry XORed with the key and cut to 16 bits. Bounds outside the table throw
      // ArrayIndexOutOfBoundsException.
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(encodedChars[start + index] ^ key);
      }

      return new String(chars);
   }

   /**
    * The three slices used, [0,19), [19,38) and [38,56), cover all 56 entries, each with its own
    * key.
    */
   private static short[] encodedChars = new short[]{(short)1242, (short)1229, (short)1243, (short)1229, (short)1242, (short)1246, (short)1229, (short)1271, (short)1247, (short)1217, (short)1230, (short)1217, (short)1271, (short)1243, (short)1223, (short)1245, (short)1242, (short)1227, (short)1229, (short)8723, (short)8708, (short)8722, (short)8708, (short)8723, (short)8727, (short)8708, (short)8766, (short)8726, (short)8712, (short)8711, (short)8712, (short)8766, (short)8722, (short)8725, (short)8704, (short)8725, (short)8724, (short)8722, (short)2939, (short)2922, (short)2942, (short)2936, (short)2926, (short)2900, (short)2937, (short)2926, (short)2936, (short)2926, (short)2937, (short)2941, (short)2926, (short)2900, (short)2940, (short)2914, (short)2925, (short)2914};
}

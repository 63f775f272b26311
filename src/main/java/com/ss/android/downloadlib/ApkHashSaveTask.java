/*
 * Hashes the downloaded APK at apkPath with CacheFileUtils and writes the hash to shared
 * preferences, keyed by the stat record's id as a string. verifyInstalledApk reads a hash under
 * the same kind of key and computes one from the download file when it finds none.
 */
package com.ss.android.downloadlib;

import android.text.TextUtils;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.launch.CacheFileUtils;

final class ApkHashSaveTask implements Runnable {
    private static short[] encodedChars;
   final AdDownloadEventHandler handler;

   final String apkPath;

   final StatRecord record;

   ApkHashSaveTask(AdDownloadEventHandler handler, String apkPath, StatRecord record) {
      this.handler = handler;
      this.apkPath = apkPath;
      this.record = record;
   }

   @Override
   public final void run() {
      String hash = CacheFileUtils.computeHash(this.apkPath);
      // An empty hash, for example from an unreadable file, writes nothing and leaves any earlier
      // entry for this id unchanged; apply() stores asynchronously.
      if(!TextUtils.isEmpty(hash)) {
         DownloadGlobals.getContext().getSharedPreferences(decodeString(0, 19, -22222), 0).edit().putString(String.valueOf(this.record.getId()), hash).apply();
      }

   }

   static {
      // Static initializer
      encodedChars = new short[]{-22207, -22206, -22163, -22202, -22202, -22186, -22179, -22203, -22180, -22178, -22179,
              -22189, -22186, -22185, -22208, -22163, -22177, -22186, -22265};
   }

   /**
    * XOR-decodes a slice of this class's encodedChars table with the given key, one char per
    * element.
    */
   private static String decodeString(int start, int end, int key) {
      char[] out = new char[end - start];
      for(int i = 0; i < end - start; i++) {
         out[i] = (char)(encodedChars[start + i] ^ key);
      }
      return new String(out);
   }
}

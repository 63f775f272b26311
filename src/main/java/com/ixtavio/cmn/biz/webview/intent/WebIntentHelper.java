/*
 * Static helpers for the web layer: a fixed version number, a network-type label and a way to open
 * a URL in an outside app. getNetworkType asks NetworkUtils for the type name when connected and
 * returns a decoded label when not. openInBrowser builds an Intent from a decoded action, category
 * and MIME type, starts it, and reports true only if nothing threw. Failures in both helpers are
 * logged and turned into the default result.
 */
package com.ixtavio.cmn.biz.webview.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.util.StringUtils;

import java.util.concurrent.ExecutorService;

public final class WebIntentHelper {
   
   
   private static short[] encodedChars = {4809, 4808, 4809, 4802, 4819, 5341, 5316, 5314, 5347, 5374, 5371, 5348, 909, 898, 904, 926, 899, 901, 904, 962, 901, 898, 920, 905, 898, 920, 962, 909, 911, 920, 901, 899, 898, 962, 954, 933, 937, 955, 1037, 1026, 1032, 1054, 1027, 1029, 1032, 1090, 1029, 1026, 1048, 1033, 1026, 1048, 1090, 1039, 1037, 1048, 1033, 1035, 1027, 1054, 1045, 1090, 1064, 1065, 1066, 1069, 1081, 1056, 1080, 9595, 9578, 9578, 9590, 9587, 9593, 9595, 9582, 9587, 9589, 9588, 9525, 9580, 9588, 9598, 9524, 9595, 9588, 9598, 9576, 9589, 9587, 9598, 9524, 9595, 9588, 9598, 9524, 9578, 9595, 9593, 9585, 9595, 9597, 9599, 9527, 9595, 9576, 9593, 9586, 9587, 9580, 9599, 2287, 2294, 2288, 2257, 2252, 2249, 2262};
   
   
   private static final byte[] emptyBytes = new byte[0];
   private static ExecutorService executor = null;
   
   public static int getVersionCode() {
      return 115;
   }
   

   public static String getNetworkType(Context context) {
      // "" remains the result for a null context and when NetworkUtils throws.
      String networkType = "";

      try {
         if (context != null) {
            if (NetworkUtils.isNetworkConnected(context)) {
               networkType = NetworkUtils.getNetworkTypeName(context);
            } else {
               // When disconnected, a fixed decoded label is returned and the type name is not
               // queried.
               networkType = decodeString(0, 5, 4775);
            }
         }
      } catch (Exception e) {
         LoganLogger.warn(decodeString(5, 12, 5271), "", e);
      }

      return networkType;
   }

   public static boolean openInBrowser(Context context, String url) {
      boolean ret = false;

      try {
         // A null context or an empty url returns false without building an Intent.
         if (context != null && !StringUtils.isEmpty(url)) {
            Intent intent = new Intent(decodeString(12, 38, 1004));
            intent.addCategory(decodeString(38, 69, 1132));
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Data and type are set in one call because setData and setType each clear the other
            // when called separately.
            intent.setDataAndType(Uri.parse(url), decodeString(69, 108, 9498));
            // If no app resolves the Intent, startActivity throws ActivityNotFoundException, which
            // is logged below, and false is returned.
            context.startActivity(intent);
            // true means only that the launch request raised no exception, not that a page was
            // shown.
            ret = true;
         }
      } catch (Exception e) {
         LoganLogger.warn(decodeString(108, 115, 2213), "", e);
      }

      return ret;
   }
   // Decodes a string from the XOR-encoded character table
   private static String decodeString(int i, int i1, int i2){
      // Each char is the table entry XORed with the key, cut to 16 bits by the cast.
      char[] ca = new char[i1 - i];
      for (int j = 0; j < ca.length; j++) {
          ca[j] = (char) (encodedChars[i + j] ^ i2);                        
      }                        
      return new String(ca);
   }
  
}

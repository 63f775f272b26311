/*
 * Reports whether the network of type 1 from ConnectivityManager is connected. It treats any
 * failure, including a null service or null network info, as not connected.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class WifiChecker {
    private static short[] ENCODED = {4955, 4951, 4950, 4950, 4957, 4955, 4940, 4945, 4942, 4945, 4940, 4929};
    
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(decode(0, 12, 4920));
            // If no info exists for this type, the null result throws on isConnected, and the
            // catch returns false.
            NetworkInfo wifiInfo = manager.getNetworkInfo(1);
            return wifiInfo.isConnected();
        } catch (Exception e) {
            // Logs with empty tag and message, so only the exception carries detail.
            LoganLogger.info("", "", e);
            return false;
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

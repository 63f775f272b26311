/*
 * Reports the link speed of the current Wi-Fi connection through WifiManager, caching the manager
 * in a static field and returning 0 when there is no manager, no connection info or an exception.
 * Log tags, messages and the service name are built by a local decodeString from this class's own
 * short array.
 */
package com.ixtavio.cmn.an.syssvc.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * wifi信息
 * 该类提供获取wifi的相关的信息。
 */
public final class WifiUtils {

    /**
     * Obtained from the application context and reused for every later call.
     */
    private static WifiManager wifiManager = null;

    /**
     * 获取wifi链速。
     * @param context 上下文
     * @return wifi链速。
     */
    public static int getWifiLinkSpeed(Context context){
        int result = 0;
        try {
            // A null context skips the lookup but still uses a manager cached earlier.
            if(wifiManager == null && context != null){
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(decodeString(0, 4, 3921));
            }
            if(wifiManager != null){
                try {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if(wifiInfo != null){
                        result = wifiInfo.getLinkSpeed();
                    }
                } catch (Exception exp){
                    // Failures reading connection info are logged with a message and leave result
                    // at 0.
                    LoganLogger.warn(decodeString(4, 15, 6527),decodeString(15, 27, 7170), exp);
                }
            }
        } catch (Exception e){
            // Covers failures of the lookup itself; result stays 0.
            LoganLogger.warn(decodeString(27, 38, 5402),"", e);
        }
        // Logged on every path, including when 0 is returned.
        LoganLogger.debug(decodeString(38, 49, 6489), decodeString(49, 62, 71) + result);
        return result;
    }

    /**
     * Read only by the local decodeString, with ranges like [0, 4).
     */
    private static short[] encodedStrings = {3878, 3896, 3895, 3896, 6440, 6422, 6425, 6422, 6450, 6424, 6413, 6443, 6416, 6416, 6419, 7269, 7271, 7286, 7246, 7275, 7276, 7273, 7249, 7282, 7271, 7271, 7270, 5453, 5491, 5500, 5491, 5463, 5501, 5480, 5454, 5493, 5493, 5494, 6414, 6448, 6463, 6448, 6420, 6462, 6443, 6413, 6454, 6454, 6453, 32, 34, 51, 11, 46, 41, 44, 20, 55, 34, 34, 35, 122};

    /**
     * XORs each element of the range with key, giving end - start chars.
     */
    private static String decodeString(int start, int end, int key) {
        char[] res = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            res[i] = (char) (encodedStrings[start+i] ^ key);
        }
        return new String(res);
    }
}

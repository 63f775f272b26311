/*
 * Returns the MAC address from the current connection info of the WifiManager that
 * getSystemService provides. It returns "" when the context is null, the service is missing, the
 * permission check fails or anything throws. The service and permission names come from decrypt,
 * and the result is logged before it is returned.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class WifiMacReader {

    public static String getWifiMacAddress(Context context) {
        String mac = "";

        try {
            if (context != null) {
                // A service of another type makes this cast throw ClassCastException, which the
                // outer catch handles.
                WifiManager wifiManager = (WifiManager) context.getSystemService(decrypt(0, 4, 4081));
                if (wifiManager != null) {
                    try {
                        // 0 is PackageManager.PERMISSION_GRANTED; any other result leaves mac as
                        // "".
                        if (context.checkCallingOrSelfPermission(decrypt(4, 40, 6554)) == 0) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                // A null here is mapped to "" in both the log and the return.
                                mac = wifiInfo.getMacAddress();
                            }
                        }
                    } catch (Exception e) {
                        // This inner catch covers the permission check and the connection lookup;
                        // the outer one covers getSystemService and the cast.
                        LoganLogger.warn(decrypt(40, 51, 5935), decrypt(51, 64, 4158), e);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(64, 75, 1030), "", e);
        }

        LoganLogger.debug(decrypt(75, 86, 8162),
                new StringBuilder(decrypt(86, 100, 5887)).append(mac != null ? mac : "").toString());
        return mac != null ? mac : "";
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        // The ranges used here run back-to-back from 0 to 100.
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    private static short[] stringTable = {3974, 3992, 3991, 3992, 6651, 6644, 6654, 6632, 6645, 6643, 6654, 6580, 6634,
            6655, 6632, 6647, 6643, 6633, 6633, 6643, 6645, 6644, 6580, 6619, 6617, 6617, 6623, 6601, 6601, 6597, 6605,
            6611, 6620, 6611, 6597, 6601, 6606, 6619, 6606, 6623, 6008, 5958, 5961, 5958, 5986, 5960, 5981, 6011, 5952,
            5952, 5955, 4185, 4187, 4170, 4211, 4191, 4189, 4223, 4186, 4186, 4172, 4187, 4173, 4173, 1105, 1135, 1120,
            1135, 1099, 1121, 1140, 1106, 1129, 1129, 1130, 8117, 8075, 8068, 8075, 8111, 8069, 8080, 8118, 8077, 8077,
            8078, 5784, 5786, 5771, 5810, 5790, 5788, 5822, 5787, 5787, 5773, 5786, 5772, 5772, 5826};
}

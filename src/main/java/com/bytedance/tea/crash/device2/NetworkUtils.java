/*
 * Classifies the current connection. queryNetworkType maps the active NetworkInfo to a
 * NetworkType, and nameOf turns that into a short decoded label. isNetworkAvailable only checks
 * that an active, available network exists. Both paths look up system services by names rebuilt
 * with decode, and each catches exceptions, so callers get a value rather than an error.
 */
package com.bytedance.tea.crash.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bytedance.tea.crash.upload.UploadFlags.NetworkType;

public final class NetworkUtils {

    public static String getNetworkTypeName(Context context) {
        NetworkType type = queryNetworkType(context);
        return nameOf(type);
    }

    /**
     * False when the service is missing, when there is no active network, when the network reports
     * itself unavailable, or when any exception occurs.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(decode(16, 28, 6264));
            if (manager == null) {
                return false;
            }
            final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    private static NetworkType queryNetworkType(Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(decode(28, 40, 8832));
            if (manager == null) {
                return NetworkType.NONE;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                final int connType = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == connType) {
                    return NetworkType.WIFI;
                } else if (connType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(40, 45, 7160));
                    // The radio technology decides the generation: the EVDO, HSPA-family, eHRPD
                    // and UMTS codes count as 3G, LTE counts as 4G, and any other code, such as
                    // GPRS or EDGE, falls to plain MOBILE.
                    int carrier = telephonyManager.getNetworkType();
                    switch (carrier) {
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return NetworkType.MOBILE_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NetworkType.MOBILE_4G;
                        default:
                            return NetworkType.MOBILE;
                    }
                }
                // An available connection that is neither Wi-Fi nor cellular, such as Ethernet, is
                // reported as MOBILE.
                return NetworkType.MOBILE;
            }
        } catch (Throwable ex) {
            // On any Throwable the result is MOBILE, not NONE, so a failed lookup such as a null
            // TelephonyManager is reported as a mobile connection.
            return NetworkType.MOBILE;
        }
        // Reached only when no active, available network exists.
        return NetworkType.NONE;
    }

    private static String nameOf(NetworkType type) {
        // Starts empty, so NONE, an unlisted value or an exception inside the switch all yield an
        // empty label.
        String name = "";
        try {
            switch (type) {
                case MOBILE_4G:
                    name = decode(6, 8, 4008);
                    break;
                case MOBILE_3G:
                    name = decode(8, 10, 3932);
                    break;
                case MOBILE_2G:
                    name = decode(10, 12, 1715);
                    break;
                case WIFI:
                    name = decode(12, 16, 8718);
                    break;
                case MOBILE:
                    name = decode(0, 6, 5269);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        return name;
    }

    private static short[] strings = {
            5368, 5370, 5367, 5372, 5369, 5360,
            3996, 4047, 3951, 3899, 1665, 1748,
            8825, 8807, 8808, 8807, 6171, 6167, 6166, 6166, 6173, 6171, 6156, 6161, 6158, 6161, 6156, 6145,
            8931, 8943, 8942, 8942, 8933, 8931, 8948, 8937, 8950, 8937, 8948, 8953, 7048, 7056, 7063, 7062, 7069
    };

    /**
     * Returns strings[start] to strings[end-1], each XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}

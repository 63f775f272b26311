/*
 * Answers questions about the device's active network through ConnectivityManager and
 * TelephonyManager: whether it is connected, whether it is Wi-Fi or mobile, a coarse type label
 * and a finer network name. Each public method reads the active NetworkInfo, catches any
 * exception, logs its outcome at debug level and returns a fallback (false, an empty string or a
 * default label) when the context, the manager or the network info is missing. getNetworkTypeName
 * relies on getMobileNetworkType, which reports Wi-Fi as -1 and, on API 30 and above, a mobile
 * network without the checked permission as -2. Both system managers are cached in static fields
 * after the first successful lookup, and every log tag, label, service name and permission string
 * is built at run time by decodeString from one shared short array.
 */
package com.ixtavio.cmn.an.syssvc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

/**
 *  网络相关工具类
 */
public final class NetworkUtils {

    /**
     * Cached after the first lookup with a non-null context and reused for every later call,
     * whatever context is passed; shared by getNetworkName and getMobileNetworkType.
     */
    private static TelephonyManager telephonyManager = null;

    /**
     * Same caching as telephonyManager; once set, even a null context yields this instance, so
     * isNetworkConnected and isMobileNetwork, which have no null check of their own, can still
     * report a real state.
     */
    private static ConnectivityManager connectivityManager = null;

    /**
     * 获取网络连接类型
     *
     * @param context 上下文
     * @return 网络连接类型
     */
    public static String getNetworkTypeName(Context context) {
        // Default label, kept for a null context, for codes 0 and 16, for any code not listed
        // below and when an exception is caught before a case assigns.
        String networkType = decodeString(342, 346, 3697);
        if (context != null) {
            try {
                // Returns -1 for Wi-Fi, -2 for a mobile network without the permission on API 30
                // and above, otherwise a TelephonyManager network-type code or 0.
                int mobileNetworkType = getMobileNetworkType(context);

                // Several codes share one label, so for example 3 and 15 give the same string,
                // while 13 and 20 each have a label of their own.
                switch (mobileNetworkType) {
                    case -1:
                        // No break: execution falls into the empty default group and breaks there,
                        // keeping this Wi-Fi label.
                        networkType = decodeString(352, 356, 9016);
                    case 0:
                    case 16:
                    default:
                        break;
                    case -2:
                        // Shown for a mobile network whose exact type could not be read for lack
                        // of the permission.
                        networkType = decodeString(356, 362, 9922);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        // Codes 1, 2, 4, 7 and 11 share this label.
                        networkType = decodeString(350, 352, 6074);
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        networkType = decodeString(348, 350, 6461);
                        break;
                    case 13:
                        networkType = decodeString(346, 348, 5692);
                        break;
                    case 20:
                        // Last case in the switch, so no break is needed.
                        networkType = decodeString(362, 364, 7816);
                }
            } catch (Exception e) {
                // An exception leaves networkType at the default label, since the switch is never
                // reached.
                LoganLogger.warn(decodeString(364, 375, 8920), "", e);
            }
        }

        // Logged on every path, including the null-context path.
        LoganLogger.debug(decodeString(375, 386, 8476), decodeString(386, 396, 5524) + networkType);
        return networkType;
    }

    /**
     * 获取网络是否可用
     *
     * @param context 上下文
     * @return 结果true表示网络是连接的，反之，未连接。
     */
    public static boolean isNetworkConnected(Context context) {
        // Stays false when the manager or the active network info is missing, or when the state is
        // anything other than CONNECTED, such as CONNECTING.
        boolean result = false;
        try {
            // Context is not checked here; getConnectivityManager returns null for a null context
            // only until a manager has been cached.
            ConnectivityManager cm = getConnectivityManager(context);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(37, 48, 1851), "", e);
        }
        LoganLogger.debug(decodeString(48, 59, 7694), decodeString(59, 74, 3931) + result);
        return result;
    }

    /**
     * 获取当前网络网络名称
     *
     * @param context 上下文
     * @return 返回网络名称
     */
    public static String getNetworkName(Context context) {
        // Empty unless one of the branches below assigns a value.
        String networkName = "";
        if (context != null) {
            try {
                ConnectivityManager cm = getConnectivityManager(context);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        StringBuilder nN = new StringBuilder();
                        if (networkInfo.getTypeName() != null) {
                            // When the type name matches this label, compared ignoring case, the
                            // type name itself is returned with its original casing; any other
                            // type name goes on to the API-level branches.
                            if (decodeString(109, 113, 1187).equalsIgnoreCase(networkInfo.getTypeName())) {
                                nN.append(networkInfo.getTypeName());
                                networkName = nN.toString();
                            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                //Android 11 及以上，需要先检查权限
                                if (PackageHelper.hasPermission(context, decodeString(113, 148, 759))) {
                                    // On API 30 and above with the permission granted, the name
                                    // comes from the TelephonyManager data network type instead of
                                    // NetworkInfo.
                                    TelephonyManager telephonyManager = getTelephonyManager(context);
                                    if (telephonyManager != null) {
                                        // Codes 1 to 20 each map to their own label; 0 and any
                                        // other value fall to default.
                                        switch (telephonyManager.getDataNetworkType()) {
                                            case 1:
                                                networkName = decodeString(295, 299, 2896);
                                                break;
                                            case 2:
                                                networkName = decodeString(291, 295, 3227);
                                                break;
                                            case 3:
                                                networkName = decodeString(287, 291, 9288);
                                                break;
                                            case 4:
                                                networkName = decodeString(283, 287, 9014);
                                                break;
                                            case 5:
                                                networkName = decodeString(265, 283, 7672);
                                                break;
                                            case 6:
                                                networkName = decodeString(247, 265, 9135);
                                                break;
                                            case 7:
                                                networkName = decodeString(235, 247, 4609);
                                                break;
                                            case 8:
                                                networkName = decodeString(230, 235, 4212);
                                                break;
                                            case 9:
                                                networkName = decodeString(225, 230, 3704);
                                                break;
                                            case 10:
                                                networkName = decodeString(221, 225, 215);
                                                break;
                                            case 11:
                                                networkName = decodeString(217, 221, 6822);
                                                break;
                                            case 12:
                                                networkName = decodeString(199, 217, 3247);
                                                break;
                                            case 13:
                                                networkName = decodeString(196, 199, 3711);
                                                break;
                                            case 14:
                                                networkName = decodeString(184, 196, 4319);
                                                break;
                                            case 15:
                                                networkName = decodeString(179, 184, 4144);
                                                break;
                                            case 16:
                                                networkName = decodeString(176, 179, 4590);
                                                break;
                                            case 17:
                                                networkName = decodeString(168, 176, 9668);
                                                break;
                                            case 18:
                                                networkName = decodeString(163, 168, 1225);
                                                break;
                                            case 19:
                                                networkName = decodeString(157, 163, 7278);
                                                break;
                                            case 20:
                                                networkName = decodeString(155, 157, 5748);
                                                break;
                                            default:
                                                networkName = decodeString(148, 155, 5403);
                                                break;
                                        }
                                    }
                                } else if (isMobileNetwork(context)) {
                                    // Without the permission only a mobile network gets a generic
                                    // label; any other non-matching network returns the empty
                                    // string.
                                    networkName = decodeString(299, 305, 4665);
                                }
                            } else {
                                // Up to API 29 the subtype name is returned unchanged; a null
                                // subtype name leaves the result empty.
                                if (networkInfo.getSubtypeName() != null) {
                                    nN.append(networkInfo.getSubtypeName());
                                    networkName = nN.toString();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception keeps whatever name was set before it, normally the empty string.
                LoganLogger.warn(decodeString(305, 316, 2239), "", e);
            }
        }
        // Logged on every path, so an empty name is also recorded.
        LoganLogger.debug(decodeString(316, 327, 7872), decodeString(327, 342, 7690) + networkName);
        return networkName;
    }

    /**
     * 是否为移动网络
     *
     * @param context 上下文
     * @return 结果true表示移动网络，反之，false表示非移动网络。
     */
    public static boolean isMobileNetwork(Context context) {
        // True only when the active network's type is TYPE_MOBILE; a null context still works once
        // the manager is cached.
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(0, 11, 1719), "", e);
        }
        LoganLogger.debug(decodeString(11, 22, 315), decodeString(22, 37, 7910) + result);
        return result;
    }

    /**
     * 获取移动网络的Type
     *
     * @param context 上下文
     * @return 网络Type；WIFI 网络返回 -1，无权限的移动网络返回 -2
     */
    private static int getMobileNetworkType(Context context) {
        // 0 is returned for a null context, no active network, a network that is neither Wi-Fi nor
        // mobile, a missing TelephonyManager or an exception; getNetworkTypeName gives 0 its
        // default label.
        int result = 0;
        if (context != null) {
            try {
                ConnectivityManager cm = getConnectivityManager(context);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // Wi-Fi is tested first, so a Wi-Fi network never reaches the permission
                        // check.
                        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                            result = -1;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Q is API 29, the same boundary as the SDK_INT > Q test in
                            // getNetworkName.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                // Android 10 及以下
                                result = networkInfo.getSubtype();
                            } else {
                                //Android 11 及以上,如果没有权限，移动网络时返回 -2
                                if (PackageHelper.hasPermission(context, decodeString(413, 448, 1895))) {
                                    // With the permission, the TelephonyManager data network type
                                    // replaces NetworkInfo's subtype, the same source
                                    // getNetworkName uses.
                                    TelephonyManager telephonyManager = getTelephonyManager(context);
                                    if (telephonyManager != null) {
                                        result = telephonyManager.getDataNetworkType();
                                    }
                                } else if (isMobileNetwork(context)) {
                                    // Reached only without the permission; isMobileNetwork reads
                                    // the active network again, so -2 is set only if it is still
                                    // TYPE_MOBILE, otherwise the result stays 0.
                                    result = -2;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception leaves result at whatever value it had reached, usually 0.
                LoganLogger.warn(decodeString(448, 459, 7210), "", e);
            }
        }
        // Logged on every path so callers' results can be traced back to the raw code.
        LoganLogger.debug(decodeString(459, 470, 9560), decodeString(470, 481, 2703) + result);
        return result;
    }

    /**
     * A proxy is used on mobile networks only.
     */
    public static boolean shouldUseProxy(Context context) {
        // Same rules as isMobileNetwork, including its behaviour with a null context.
        return isMobileNetwork(context);
    }

    /**
     * 是否为WIFI网络
     *
     * @param context 上下文
     * @return 结果true表示WIFI网络，反之，false表示非WIFI网络。
     */
    public static boolean isWifiNetwork(Context context) {
        // Unlike isMobileNetwork, a null context is checked here and returns false even when the
        // manager is cached.
        boolean result = false;
        if (context != null) {
            try {
                ConnectivityManager cm = getConnectivityManager(context);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and the method reports false.
                LoganLogger.warn(decodeString(74, 85, 8302), "", e);
            }
        }
        LoganLogger.debug(decodeString(85, 96, 4793), decodeString(96, 109, 4980) + result);
        return result;
    }

    /**
     * Returns the cached instance when present; a null from getSystemService is not cached, so the
     * lookup is retried on the next call.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null && context != null) {
            telephonyManager = (TelephonyManager) context.getSystemService(decodeString(396, 401, 3112));
        }
        return telephonyManager;
    }

    /**
     * Same pattern as getTelephonyManager; every query in this class goes through it.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null && context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(401, 413, 9176));
        }
        return connectivityManager;
    }

    /**
     * Pool read by decodeString; each call takes the half-open range [start, end), so adding or
     * moving entries shifts every range after them.
     */
    private static short[] encodedStrings = {1780, 1752, 1753, 1753, 1786, 1744, 1733, 1763, 1752, 1752, 1755, 376, 340, 341, 341, 374, 348, 329, 367, 340, 340, 343, 7823, 7829, 7851, 7817, 7812, 7823, 7818, 7811, 7847, 7813, 7826, 7823, 7824, 7811, 7899, 1912, 1876, 1877, 1877, 1910, 1884, 1865, 1903, 1876, 1876, 1879, 7757, 7777, 7776, 7776, 7747, 7785, 7804, 7770, 7777, 7777, 7778, 3890, 3880, 3861, 3902, 3887, 3866, 3885, 3898, 3890, 3895, 3898, 3897, 3895, 3902, 3942, 8237, 8193, 8192, 8192, 8227, 8201, 8220, 8250, 8193, 8193, 8194, 4858, 4822, 4823, 4823, 4852, 4830, 4811, 4845, 4822, 4822, 4821, 4893, 4871, 4899, 4893, 4882, 4893, 4917, 4887, 4864, 4893, 4866, 4881, 4937, 1268, 1258, 1253, 1258, 662, 665, 659, 645, 664, 670, 659, 729, 647, 658, 645, 666, 670, 644, 644, 670, 664, 665, 729, 677, 690, 694, 691, 680, 679, 703, 696, 697, 690, 680, 676, 675, 694, 675, 690, 5454, 5461, 5456, 5461, 5460, 5452, 5461, 5690, 5670, 7202, 7226, 7211, 7217, 7213, 7215, 1152, 1182, 1157, 1160, 1159, 9616, 9600, 9627, 9623, 9607, 9600, 9609, 9605, 4521, 4541, 4515, 4216, 4195, 4192, 4209, 4123, 4252, 4251, 4242, 4254, 4351, 4338, 4351, 4282, 4247, 4237, 4239, 4251, 3635, 3627, 3642, 3308, 3307, 3298, 3310, 3215, 3202, 3215, 3306, 3289, 3307, 3264, 3215, 3293, 3274, 3289, 3201, 3215, 3309, 6863, 6882, 6883, 6888, 159, 132, 135, 150, 3632, 3627, 3629, 3624, 3641, 4156, 4135, 4144, 4132, 4149, 4674, 4677, 4684, 4672, 4641, 4652, 4641, 4656, 4729, 4691, 4693, 4693, 9196, 9195, 9186, 9198, 9103, 9090, 9103, 9194, 9177, 9195, 9152, 9103, 9181, 9162, 9177, 9089, 9103, 9198, 7611, 7612, 7605, 7609, 7640, 7637, 7640, 7613, 7566, 7612, 7575, 7640, 7562, 7581, 7566, 7638, 7640, 7624, 9077, 9074, 9083, 9079, 9245, 9221, 9244, 9243, 3294, 3295, 3292, 3294, 2839, 2816, 2818, 2819, 4692, 4694, 4699, 4688, 4693, 4700, 2300, 2256, 2257, 2257, 2290, 2264, 2253, 2283, 2256, 2256, 2259, 7811, 7855, 7854, 7854, 7821, 7847, 7858, 7828, 7855, 7855, 7852, 7789, 7791, 7806, 7748, 7791, 7806, 7774, 7795, 7802, 7791, 7748, 7787, 7783, 7791, 7735, 3615, 3614, 3615, 3604, 5640, 5723, 6414, 6490, 6024, 6109, 9039, 9041, 9054, 9041, 9903, 9901, 9888, 9899, 9902, 9895, 7869, 7919, 8859, 8887, 8886, 8886, 8853, 8895, 8874, 8844, 8887, 8887, 8884, 8543, 8563, 8562, 8562, 8529, 8571, 8558, 8520, 8563, 8563, 8560, 5619, 5617, 5600, 5594, 5617, 5600, 5585, 5626, 5602, 5545, 3160, 3136, 3143, 3142, 3149, 9147, 9143, 9142, 9142, 9149, 9147, 9132, 9137, 9134, 9137, 9132, 9121, 1798, 1801, 1795, 1813, 1800, 1806, 1795, 1865, 1815, 1794, 1813, 1802, 1806, 1812, 1812, 1806, 1800, 1801, 1865, 1845, 1826, 1830, 1827, 1848, 1847, 1839, 1832, 1833, 1826, 1848, 1844, 1843, 1830, 1843, 1826, 7273, 7237, 7236, 7236, 7271, 7245, 7256, 7294, 7237, 7237, 7238, 9499, 9527, 9526, 9526, 9493, 9535, 9514, 9484, 9527, 9527, 9524, 2792, 2794, 2811, 2753, 2794, 2811, 2779, 2806, 2815, 2794, 2738};

    /**
     * Builds a string of end - start chars, each the array element XORed with key and cast to
     * char; for example (342, 346, key) yields 4 chars from indexes 342 to 345, and start == end
     * yields an empty string. Indexes outside the array throw ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] res = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            res[i] = (char) (encodedStrings[start+i] ^ key);
        }
        return new String(res);
    }
}

/*
 * Reads carrier-related values from the platform telephony service and keeps one TelephonyManager
 * in a static field shared by all three public lookups. Each lookup starts from a default result
 * and replaces it only when the context and manager are available. Any exception is logged as a
 * warning and the lookup still returns, after logging its result at debug level. Fixed text such
 * as the system service name, permission names, subscriber-ID prefixes and log tags is rebuilt at
 * call time by decode, from index ranges of the encoded array and a key for each range.
 */
package com.ixtavio.cmn.an.syssvc.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

public final class TelephonyHelper {
    /**
     * Set by the first successful getTelephonyManager call and never cleared. Access is
     * unsynchronized, so concurrent first calls may each do the lookup, and the last write wins.
     */
    private static TelephonyManager telephonyManager;

    // XOR-encoded string data, decoded on use by decode()
    private static short[] encoded = {9157, 9156, 9157, 9166, 5602, 5613, 5607, 5617, 5612, 5610, 5607, 5549, 5619, 5606,
            5617, 5614, 5610, 5616, 5616, 5610, 5612, 5613, 5549, 5585, 5574, 5570, 5575, 5596, 5587, 5579, 5580, 5581,
            5574, 5596, 5584, 5591, 5570, 5591, 5574, 6419, 6428, 6422, 6400, 6429, 6427, 6422, 6492, 6402, 6423, 6400,
            6431, 6427, 6401, 6401, 6427, 6429, 6428, 6492, 6432, 6455, 6451, 6454, 6445, 6434, 6432, 6459, 6436, 6459,
            6462, 6455, 6453, 6455, 6454, 6445, 6434, 6458, 6461, 6460, 6455, 6445, 6433, 6438, 6451, 6438, 6455, 9029,
            9031, 9025, 9025, 9025, 8874, 8872, 8878, 8878, 8876, 1707, 1705, 1711, 1711, 1710, 8028, 8007, 8000, 8010,
            8006, 8004, 8966, 8964, 8962, 8962, 8961, 8565, 8548, 8557, 8548, 8546, 8558, 8556, 8529, 8531, 8542, 8533,
            8528, 8537, 3284, 3301, 3308, 3277, 3303, 3314, 3284, 3311, 3311, 3308, 6031, 6078, 6071, 6038, 6076, 6057,
            6031, 6068, 6068, 6071, 8298, 8296, 8313, 8258, 8317, 8296, 8319, 8300, 8313, 8290, 8319, 8271, 8308, 8260,
            8288, 8318, 8292, 8240, 3193, 3192, 3193, 3186, 4007, 3990, 3999, 4030, 3988, 3969, 4007, 3996, 3996, 3999,
            9108, 9125, 9132, 9101, 9127, 9138, 9108, 9135, 9135, 9132, 5314, 5312, 5329, 5355, 5312, 5329, 5354, 5333,
            5312, 5335, 5316, 5329, 5322, 5335, 5272, 6120, 6121, 6120, 6115, 5758, 5711, 5702, 5735, 5709, 5720, 5758,
            5701, 5701, 5702, 2707, 2722, 2731, 2698, 2720, 2741, 2707, 2728, 2728, 2731, 7602, 7600, 7585, 7558, 7612,
            7608, 7578, 7589, 7600, 7591, 7604, 7585, 7610, 7591, 7656, 6517, 6509, 6506, 6507, 6496};

    /**
     * Fetches through the application context, so the cache never holds the caller's own Context.
     * Returns null when nothing is cached and context is null, or when the system returns no
     * service.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null && context != null) {
            telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(decode(240, 245, 6405));
        }
        return telephonyManager;
    }

    /**
     * Maps the subscriber ID, by prefix, to one of four status strings. A missing permission, a
     * null ID, an unmatched prefix or an exception leaves the default decoded from range 0–4.
     */
    public static String getSubscriberOperator(Context context) {
        String value = null;
        String status = decode(0, 4, 9131);
        try {
            String permission;
            // On Android P and earlier one permission string is checked, on later versions
            // another. The ID is read only when the chosen permission is held.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                permission = decode(4, 39, 5507);
            } else {
                permission = decode(39, 85, 6514);
            }
            if (context != null && PackageHelper.hasPermission(context, permission)) {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                if (telephonyManager != null) {
                    value = telephonyManager.getSubscriberId();
                    if (value != null) {
                        // Checks run in order and the first match wins: two prefixes share one
                        // status, then two further prefixes each have their own. Each prefix's
                        // length is its range width; range 85–90, for example, gives five
                        // characters.
                        if (value.startsWith(decode(85, 90, 9073)) || value.startsWith(decode(90, 95, 8862))) {
                            status = decode(118, 124, 8508);
                        } else if (value.startsWith(decode(95, 100, 1695))) {
                            status = decode(100, 106, 7977);
                        } else if (value.startsWith(decode(106, 111, 9010))) {
                            status = decode(111, 118, 8449);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // getSubscriberId may throw SecurityException. Whatever status was set before the
            // failure is still returned.
            LoganLogger.warn(decode(124, 134, 3200), "", e);
        }
        LoganLogger.debug(decode(134, 144, 6107), decode(144, 162, 8205) + status);
        return status;
    }

    public static String getNetworkOperatorName(Context context) {
        // The default remains when context is null or no manager is obtained. Any platform result
        // replaces it, even an empty one.
        String operatorName = decode(162, 166, 3095);
        try {
            if (context != null) {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                if (telephonyManager != null) {
                    operatorName = telephonyManager.getNetworkOperatorName();
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(166, 176, 4083), "", e);
        }
        LoganLogger.debug(decode(176, 186, 9152), decode(186, 201, 5285) + operatorName);
        return operatorName;
    }

    public static String getSimOperatorName(Context context) {
        // Follows the same default-then-replace flow as getNetworkOperatorName, but reads the
        // SIM's operator name.
        String operator = decode(201, 205, 6022);
        try {
            if (context != null) {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                if (telephonyManager != null) {
                    operator = telephonyManager.getSimOperatorName();
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(205, 215, 5674), "", e);
        }
        LoganLogger.debug(decode(215, 225, 2759), decode(225, 240, 7637) + operator);
        return operator;
    }

    /**
     * Each output character is encoded[start + i] XOR key, for end − start characters; decode(0,
     * 4, key) reads indices 0 to 3 and returns four characters. If start exceeds end, a
     * NegativeArraySizeException is thrown. If end exceeds encoded.length, an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

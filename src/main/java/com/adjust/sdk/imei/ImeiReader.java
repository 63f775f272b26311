/*
 * Reads telephony device identifiers and adds them to a request parameter map, but only when the
 * static AdjustImei.isImeiToBeRead flag is set. addDeviceInfo gets a TelephonyManager and stores
 * six values under keys taken from the shared table: three single reads and three per-slot lists.
 * Each reader wraps one TelephonyManager call. It logs any SecurityException through the ILogger
 * and returns null when the call fails or the API level is too low. Every key, separator and log
 * format string comes from decrypt slicing the one encoded table.
 */
package com.adjust.sdk.imei;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adjust.sdk.ILogger;
import com.adjust.sdk.PackageBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ImeiReader {
    /**
     * The slices used in this class run back to back from index 0 up to 256, so changing one
     * slice's length means moving the start and end of every later slice.
     */
    private static short[] encoded = {6911, 6867, 6857, 6864, 6872, 6866, 6811, 6856, 6812, 6862, 6873,
            6877, 6872, 6812, 6904, 6873, 6858, 6869, 6879, 6873, 6812, 6901, 6872, 6812, 6869, 6866,
            6812, 6860, 6867, 6863, 6869, 6856, 6869, 6867, 6866, 6812, 6809, 6872, 6790, 6812, 6809,
            6863, 8282, 3913, 3921, 3926, 3927, 3932, 5975, 5971, 5979, 5975, 5799, 5807, 5795, 5806,
            4291, 4290, 4305, 4302, 4292, 4290, 4344, 4302, 4291, 3258, 3262, 3254, 3258, 3232, 1252,
            1260, 1248, 1261, 1274, 5404, 5405, 5390, 5393, 5403, 5405, 5415, 5393, 5404, 5387, 8769,
            8813, 8823, 8814, 8806, 8812, 8741, 8822, 8738, 8816, 8807, 8803, 8806, 8738, 8779, 8783,
            8775, 8779, 8738, 8811, 8812, 8738, 8818, 8813, 8817, 8811, 8822, 8811, 8813, 8812, 8738,
            8743, 8806, 8760, 8738, 8743, 8817, 5873, 7565, 7585, 7611, 7586, 7594, 7584, 7657, 7610,
            7662, 7612, 7595, 7599, 7594, 7662, 7555, 7563, 7559, 7562, 7662, 7591, 7584, 7662, 7614,
            7585, 7613, 7591, 7610, 7591, 7585, 7584, 7662, 7659, 7594, 7668, 7662, 7659, 7613, 1333,
            1305, 1283, 1306, 1298, 1304, 1361, 1282, 1366, 1284, 1299, 1303, 1298, 1366, 1298, 1299,
            1296, 1303, 1283, 1306, 1282, 1366, 1330, 1299, 1280, 1311, 1301, 1299, 1366, 1343, 1298, 1356,
            1366, 1363, 1285, 6357, 8708, 8744, 8754, 8747, 8739, 8745, 8800, 8755, 8807, 8757, 8738, 8742,
            8739, 8807, 8739, 8738, 8737, 8742, 8754, 8747, 8755, 8807, 8718, 8714, 8706, 8718, 8829, 8807,
            8802, 8756, 4512, 4492, 4502, 4495, 4487, 4493, 4548, 4503, 4547, 4497, 4486, 4482, 4487, 4547,
            4487, 4486, 4485, 4482, 4502, 4495, 4503, 4547, 4526, 4518, 4522, 4519, 4569, 4547, 4550, 4496,
    };

    private static String readDeviceIdAt(TelephonyManager tm, int slotIndex, ILogger log) {
        try {
            // getDeviceId(int) exists from API 23 (M). On older devices control falls through to
            // return null, and it does the same after a SecurityException is logged with the slot
            // and its message.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                return tm.getDeviceId(slotIndex);
            }
        } catch (SecurityException e) {
            log.debug(decrypt(0, 42, 6844), slotIndex, e.getMessage());
        }
        return null;
    }

    private static String readMeidAt(TelephonyManager tm, int slotIndex, ILogger log) {
        try {
            // getMeid(int) exists from API 26 (O). Below that level, and after a logged
            // SecurityException, the result is null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                return tm.getMeid(slotIndex);
            }
        } catch (SecurityException e) {
            log.debug(decrypt(123, 160, 7630), slotIndex, e.getMessage());
        }
        return null;
    }

    private static String readImeiAt(TelephonyManager tm, int slotIndex, ILogger log) {
        try {
            // getImei(int) exists from API 26 (O). Older devices get null, as a SecurityException
            // does.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                return tm.getImei(slotIndex);
            }
        } catch (SecurityException e) {
            log.debug(decrypt(85, 122, 8706), slotIndex, e.getMessage());
        }
        return null;
    }

    private static String readDeviceId(TelephonyManager tm, ILogger log) {
        // There is no API-level check here because the no-argument getDeviceId call exists from
        // API 1. A SecurityException still gives null.
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            log.debug(decrypt(160, 195, 1398), e.getMessage());
        }
        return null;
    }

    private static String readImei(TelephonyManager tm, ILogger log) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Needs API 26 (O). Any lower level returns null.
                return tm.getImei();
            }
        } catch (SecurityException e) {
            log.debug(decrypt(196, 226, 8775), e.getMessage());
        }
        return null;
    }

    private static String readMeid(TelephonyManager tm, ILogger log) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Needs API 26 (O). Any lower level returns null.
                return tm.getMeid();
            }
        } catch (SecurityException e) {
            log.debug(decrypt(226, 256, 4579), e.getMessage());
        }
        return null;
    }

    // Collects distinct per-slot values for up to 10 slots, stopping at the first missing or repeated one.
    private static String readDeviceIds(TelephonyManager tm, ILogger log) {
        List<String> all = new ArrayList<>();
        // For example, if slots return "A", "A", "B", the second "A" makes addUnique return false
        // and only "A" is kept. If slot 0 gives null, the list stays empty and TextUtils.join
        // returns an empty string.
        for (int i = 0; i < 10; i++) {
            String meid = readDeviceIdAt(tm, i, log);
            if (addUnique(all, meid)) continue;
            break;
        }
        // The separator is a one-character slice of the table (122 to 123).
        return TextUtils.join(decrypt(122, 123, 5853), all);
    }

    // Collects distinct per-slot values for up to 10 slots, stopping at the first missing or repeated one.
    private static String readImeis(TelephonyManager tm, ILogger log) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String deviceId = readImeiAt(tm, i, log);
            if (addUnique(all, deviceId)) continue;
            break;
        }
        return TextUtils.join(decrypt(195, 196, 6393), all);
    }

    // Collects distinct per-slot values for up to 10 slots, stopping at the first missing or repeated one.
    public static String readMeids(TelephonyManager tm, ILogger log) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String deviceId = readMeidAt(tm, i, log);
            if (addUnique(all, deviceId)) continue;
            break;
        }
        return TextUtils.join(decrypt(42, 43, 8310), all);
    }

    /**
     * Returns true only when a new non-null value was appended. Null or a value already in the
     * list leaves the list unchanged and signals the caller's loop to stop.
     */
    private static boolean addUnique(List<String> all, String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            if (all.contains(deviceId)) {
                return false;
            } else {
                // ArrayList.add always returns true, so this branch reports success.
                return all.add(deviceId);
            }
        }
    }

    static void addDeviceInfo(Map<String, String> parameters, Context context, ILogger logger) {
        if (!AdjustImei.isImeiToBeRead) return;
        // The service name comes from the table. The cast result is passed straight to every
        // reader, and each one dereferences it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(decrypt(43, 48, 3897));
        // The single-value reads come first, then the joined per-slot lists. Each pair of key and
        // value uses its own table slice.
        PackageBuilder.addString(parameters, decrypt(48, 52, 5950), readImei(tm, logger));
        PackageBuilder.addString(parameters, decrypt(52, 56, 5834), readMeid(tm, logger));
        PackageBuilder.addString(parameters, decrypt(56, 65, 4263), readDeviceId(tm, logger));
        PackageBuilder.addString(parameters, decrypt(65, 70, 3283), readImeis(tm, logger));
        PackageBuilder.addString(parameters, decrypt(70, 75, 1161), readMeids(tm, logger));
        PackageBuilder.addString(parameters, decrypt(75, 85, 5496), readDeviceIds(tm, logger));
    }

    // XOR-decodes a slice of the encoded table with the given key.
    private static String decrypt(int startId, int endId, int key) {
        // The output length is endId minus startId, so decrypt(122, 123, k) yields one character.
        // Each entry is XORed with key and cut to 16 bits by the char cast.
        char[] chars = new char[endId - startId];
        for (int i = 0; i < endId - startId; i++) {
            chars[i] = (char) ((encoded[startId + i] ^ key));
        }
        return new String(chars);
    }
}

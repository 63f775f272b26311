/*
 * Exposes device identifiers and support flags through null-safe static methods that never throw.
 * Each method returns its default ("" or false) for a null context. Otherwise it passes the
 * application context to DeviceIdCache, OaidCache or HeytapIdHelper, logs and swallows any
 * exception, and turns a null string into "". Each value comes from the delegate its body calls,
 * whatever the method name says: getImei reads DeviceIdCache.getTertiaryId, getAndroidId reads the
 * primary id and getSystemId reads the secondary id.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class IdFacade {

    public static String getImei(Context context) {
        String tertiaryId = "";

        try {
            if (context != null) {
                // The application context is passed, so the delegate never receives a short-lived
                // component context such as an Activity.
                tertiaryId = DeviceIdCache.getTertiaryId(context.getApplicationContext());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(12, 18, 1727), "", e);
        }

        // A null from the cache is mapped to "", so callers only need an emptiness check.
        return tertiaryId != null ? tertiaryId : "";
    }

    public static String getOaid(Context context) {
        String oaid = "";
        try {
            if (context != null) {
                oaid = OaidCache.getOaid(context.getApplicationContext());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(24, 30, 5941), "", e);
        }
        return oaid != null ? oaid : "";
    }

    public static String getAndroidId(Context context) {
        String primaryId = "";

        try {
            if (context != null) {
                primaryId = DeviceIdCache.getPrimaryId(context.getApplicationContext());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(0, 6, 8387), "", e);
        }

        return primaryId != null ? primaryId : "";
    }

    public static boolean isHeytapSupportedTimed(Context context) {
        boolean supported = false;

        try {
            if (context != null) {
                long startTime = System.currentTimeMillis();
                supported = DeviceIdCache.isSupported(context.getApplicationContext());
                // The returned flag was read before this refresh runs, so any change the refresh
                // makes shows only on a later call; the logged milliseconds cover both calls.
                DeviceIdCache.refreshSupported(context.getApplicationContext());
                long endTime = System.currentTimeMillis();
                LoganLogger.debug(decrypt(30, 36, 5268),
                        new StringBuilder(decrypt(36, 59, 15)).append(endTime - startTime)
                                .append(decrypt(59, 67, 1519)).append(supported).toString());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(67, 73, 720), "", e);
        }

        return supported;
    }

    public static String getSystemId(Context context) {
        String secondaryId = "";

        try {
            if (context != null) {
                secondaryId = DeviceIdCache.getSecondaryId(context.getApplicationContext());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(6, 12, 8261), "", e);
        }

        return secondaryId != null ? secondaryId : "";
    }

    public static boolean isSupported(Context context) {
        boolean oppoSupported = false;
        try {
            if (context != null) {
                // HeytapIdHelper.isAvailable already catches failures of its own check, so this
                // catch mainly covers the context lookup.
                oppoSupported = HeytapIdHelper.isAvailable(context.getApplicationContext());
            }
        } catch (Exception e) {
            LoganLogger.warn(decrypt(18, 24, 9546), "", e);
        }
        return oppoSupported;
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        // Slices this class's own table the same way as HeytapIdHelper.decrypt; the ranges used
        // run back-to-back from 0 to 73.
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    private static short[] stringTable = {8330, 8359, 8343, 8364, 8364, 8367, 8204, 8225, 8209, 8234, 8234, 8233, 1782,
            1755, 1771, 1744, 1744, 1747, 9475, 9518, 9502, 9509, 9509, 9510, 6012, 5969, 5985, 5978, 5978, 5977, 5341,
            5360, 5312, 5371, 5371, 5368, 104, 106, 123, 64, 90, 70, 75, 92, 123, 110, 123, 122, 124, 47, 108, 96, 124,
            123, 91, 102, 98, 106, 50, 1487, 1437, 1418, 1436, 1434, 1411, 1435, 1490, 665, 692, 644, 703, 703, 700};
}

/*
 * Reads three identifiers and two support flags through static calls on com.heytap.g.a.a, and
 * keeps every exception from reaching the caller. Each public method first calls
 * ensureInitialized, which runs com.heytap.g.a.a.b once and records that in the shared initialized
 * flag, so the other calls on that class come after it. The three string getters also check
 * com.heytap.g.a.a.a() first and return "" without reading when it is false. Each method logs its
 * result, most with elapsed milliseconds, using tags and texts that decrypt builds from
 * stringTable.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * Wraps com.heytap.g.a.a, initializing it once. Getters return "" and checks return false on any exception.
 */
public final class HeytapIdHelper {
    /**
     * Set only after com.heytap.g.a.a.b returns normally; if that call throws, this stays false
     * and the next public call tries initialization again.
     */
    private static boolean initialized = false;

    public static String getAnonymousId(Context context) {
        // Starts as "", so an exception before the read completes, or a false gate, leaves the
        // empty string as the result.
        String id = "";

        try {
            long startTime = System.currentTimeMillis();
            ensureInitialized(context);
            // The gate runs before every read, so a false a() yields "" without calling c at all.
            id = com.heytap.g.a.a.a() ? com.heytap.g.a.a.c(context) : "";
            long endTime = System.currentTimeMillis();
            // The logged duration covers first-call initialization plus the gate and the read; for
            // example, a start of 1000 and an end of 1012 log 12.
            LoganLogger.debug(decrypt(0, 17, 5576),
                    new StringBuilder(decrypt(17, 34, 7905)).append(endTime - startTime)
                            .append(decrypt(34, 42, 9670)).append(id).toString());
        } catch (Exception e) {
            // The exception is logged and swallowed; id is still "" unless the read already
            // succeeded and only the logging threw.
            LoganLogger.warn(decrypt(42, 59, 7390), "", e);
        }

        return id;
    }

    public static String getUniqueId(Context context) {
        String id = "";

        try {
            long startTime = System.currentTimeMillis();
            ensureInitialized(context);
            // Same gate as getAnonymousId, but the value comes from e(context).
            id = com.heytap.g.a.a.a() ? com.heytap.g.a.a.e(context) : "";
            long endTime = System.currentTimeMillis();
            LoganLogger.debug(decrypt(59, 76, 9692),
                    new StringBuilder(decrypt(76, 93, 811)).append(endTime - startTime)
                            .append(decrypt(93, 101, 6123)).append(id).toString());
        } catch (Exception e) {
            LoganLogger.warn(decrypt(101, 118, 5475), "", e);
        }

        return id;
    }

    public static String getSerialNumber(Context context) {
        String id = "";

        try {
            long startTime = System.currentTimeMillis();
            ensureInitialized(context);
            // Same gate again, reading f(context).
            id = com.heytap.g.a.a.a() ? com.heytap.g.a.a.f(context) : "";
            long endTime = System.currentTimeMillis();
            LoganLogger.debug(decrypt(118, 135, 555),
                    new StringBuilder(decrypt(135, 152, 6630)).append(endTime - startTime)
                            .append(decrypt(152, 160, 594)).append(id).toString());
        } catch (Exception e) {
            LoganLogger.warn(decrypt(160, 177, 7015), "", e);
        }

        return id;
    }

    /**
     * Every public method calls this before any other com.heytap.g.a.a call, and the flag check
     * keeps later calls from repeating b.
     */
    private static void ensureInitialized(Context context) {
        if (!initialized) {
            com.heytap.g.a.a.b(context);
            initialized = true;
        }

    }

    /**
     * Unlike the getters, this calls d(context) directly without the a() gate.
     */
    public static boolean isPlatformSupported(Context context) {
        long startTime = System.currentTimeMillis();
        boolean supported;
        try {
            ensureInitialized(context);
            supported = com.heytap.g.a.a.d(context);
        } catch (Exception e) {
            supported = false;
            LoganLogger.warn(decrypt(229, 246, 2400), "", e);
        }

        // Timing and logging sit after the catch, so a failed call still logs its duration
        // together with false.
        long endTime = System.currentTimeMillis();
        LoganLogger.debug(decrypt(246, 263, 1639),
                new StringBuilder(decrypt(263, 286, 4039)).append(endTime - startTime)
                        .append(decrypt(286, 294, 7021)).append(supported).toString());
        return supported;
    }

    /**
     * Returns the same a() result that gates the three getters, and measures no duration.
     */
    public static boolean isAvailable(Context context) {
        boolean supported;
        try {
            ensureInitialized(context);
            supported = com.heytap.g.a.a.a();
        } catch (Exception e) {
            LoganLogger.warn(decrypt(177, 194, 4961), "", e);
            supported = false;
        }

        LoganLogger.debug(decrypt(194, 211, 4179),
                new StringBuilder(decrypt(211, 229, 8312)).append(supported).toString());
        return supported;
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        // The result has end - start characters, so decrypt(0, 17, 5576) yields 17; each character
        // is the table entry at start + i XORed with the key, cut to 16 bits by the char cast, and
        // an index past the table throws ArrayIndexOutOfBoundsException.
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    /**
     * The call sites read back-to-back slices from 0 up to 294, so inserting or removing an entry
     * shifts every later range.
     */
    private static short[] stringTable = {5505, 5548, 5549, 5542, 5564, 5537, 5550, 5537, 5549, 5562, 5509, 5545, 5542,
            5545, 5551, 5549, 5562, 7814, 7812, 7829, 7846, 7860, 7848, 7845, 7873, 7810, 7822, 7826, 7829, 7861, 7816,
            7820, 7812, 7900, 9702, 9652, 9635, 9653, 9651, 9642, 9650, 9723, 7319, 7354, 7355, 7344, 7338, 7351, 7352,
            7351, 7355, 7340, 7315, 7359, 7344, 7359, 7353, 7355, 7340, 9621, 9656, 9657, 9650, 9640, 9653, 9658, 9653,
            9657, 9646, 9617, 9661, 9650, 9661, 9659, 9657, 9646, 844, 846, 863, 868, 894, 866, 879, 779, 840, 836, 856,
            863, 895, 834, 838, 846, 790, 6091, 6041, 6030, 6040, 6046, 6023, 6047, 6102, 5418, 5383, 5382, 5389, 5399,
            5386, 5381, 5386, 5382, 5393, 5422, 5378, 5389, 5378, 5380, 5382, 5393, 610, 591, 590, 581, 607, 578, 589,
            578, 590, 601, 614, 586, 581, 586, 588, 590, 601, 6529, 6531, 6546, 6562, 6579, 6575, 6562, 6598, 6533,
            6537, 6549, 6546, 6578, 6543, 6539, 6531, 6619, 626, 544, 567, 545, 551, 574, 550, 623, 6958, 6915, 6914,
            6921, 6931, 6926, 6913, 6926, 6914, 6933, 6954, 6918, 6921, 6918, 6912, 6914, 6933, 4904, 4869, 4868, 4879,
            4885, 4872, 4871, 4872, 4868, 4883, 4908, 4864, 4879, 4864, 4870, 4868, 4883, 4122, 4151, 4150, 4157, 4135,
            4154, 4149, 4154, 4150, 4129, 4126, 4146, 4157, 4146, 4148, 4150, 4129, 8209, 8203, 8235, 8205, 8200, 8200,
            8215, 8202, 8204, 8221, 8220, 8247, 8200, 8221, 8214, 8241, 8220, 8280, 2345, 2308, 2309, 2318, 2324, 2313,
            2310, 2313, 2309, 2322, 2349, 2305, 2318, 2305, 2311, 2309, 2322, 1582, 1539, 1538, 1545, 1555, 1550, 1537,
            1550, 1538, 1557, 1578, 1542, 1545, 1542, 1536, 1538, 1557, 4000, 4002, 4019, 3976, 3986, 3982, 3971, 3988,
            4019, 4006, 4019, 4018, 4020, 4071, 4004, 4008, 4020, 4019, 3987, 4014, 4010, 4002, 4090, 6989, 6943, 6920,
            6942, 6936, 6913, 6937, 6992};
}

/*
 * Reads two identifiers through com.heytap.c.d.d.a, but only below Android Q (API 29); on Q and
 * later both methods return "" without calling it. Each method times its work, logs the id and
 * elapsed milliseconds on every path, and turns a null or an exception into "".
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.os.Build;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class SystemIdReader {

    public static String readIdFromProvider(Context context) {
        long startTime = System.currentTimeMillis();

        String id = "";
        // Only SDK_INT below 29 runs the lookup; on 29 and above, id stays "" and only the log
        // runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (context != null) {
                    // If b throws, id keeps its initial "", because the assignment never
                    // completes.
                    id = com.heytap.c.d.d.a.b(context);
                }
            } catch (Exception e) {
                LoganLogger.warn(decrypt(48, 56, 4826), decrypt(56, 71, 8258), e);
            }

            // A null return is replaced, so both the log and the caller get a non-null string.
            if (id == null) {
                id = "";
            }
        }

        long endTime = System.currentTimeMillis();
        // Runs after the version branch, so the id and the duration are logged even when the
        // lookup was skipped or failed.
        LoganLogger.debug(decrypt(71, 79, 4874),
                new StringBuilder(decrypt(79, 102, 5274)).append(id).append(decrypt(102, 112, 5887))
                        .append(endTime - startTime).toString());

        return id;
    }

    public static String readIdFromSystem(Context context) {
        long startTime = System.currentTimeMillis();

        String id = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (context != null) {
                    // Same flow as readIdFromProvider, but it calls a(context) instead of
                    // b(context).
                    id = com.heytap.c.d.d.a.a(context);
                }
            } catch (Exception e) {
                LoganLogger.warn(decrypt(0, 8, 4762), decrypt(8, 15, 6219), e);
            }

            if (id == null) {
                id = "";
            }
        }

        long endTime = System.currentTimeMillis();
        LoganLogger.debug(decrypt(15, 23, 9540),
                new StringBuilder(decrypt(23, 38, 3352)).append(id).append(decrypt(38, 48, 3703))
                        .append(endTime - startTime).toString());

        return id;
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        // The ranges used here run back-to-back from 0 to 112.
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    private static short[] stringTable = {4819, 4855, 4863, 4851, 4814, 4853, 4853, 4854, 6188, 6190, 6207, 6146, 6182,
            6190, 6178, 9485, 9513, 9505, 9517, 9488, 9515, 9515, 9512, 3455, 3453, 3436, 3409, 3445, 3453, 3441, 3384,
            3434, 3453, 3435, 3437, 3444, 3436, 3362, 3671, 3604, 3608, 3588, 3587, 3619, 3614, 3610, 3602, 3661, 4755,
            4791, 4799, 4787, 4750, 4789, 4789, 4790, 8240, 8231, 8228, 8240, 8231, 8241, 8234, 8193, 8238, 8235, 8231,
            8236, 8246, 8203, 8230, 4931, 4967, 4975, 4963, 4958, 4965, 4965, 4966, 5352, 5375, 5372, 5352, 5375, 5353,
            5362, 5337, 5366, 5363, 5375, 5364, 5358, 5331, 5374, 5306, 5352, 5375, 5353, 5359, 5366, 5358, 5280, 5855,
            5788, 5776, 5772, 5771, 5803, 5782, 5778, 5786, 5829};
}

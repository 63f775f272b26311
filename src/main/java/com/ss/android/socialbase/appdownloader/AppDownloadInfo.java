/*
 * Holds one app download record in five public fields and converts it to and from JSON. parse
 * reads a JSON string into a new instance, writeTo puts the fields into a JSONObject the caller
 * supplies, and toString builds a readable summary. Every JSON key and label is rebuilt at run
 * time by decode from a slice of the ENCODED table, so each key is fixed by its start, end and key
 * arguments.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public final class AppDownloadInfo {
    /**
     * Shared by every decode call in this class; each key or label is a contiguous slice, read
     * from index start up to but not including end.
     */
    private static short[] ENCODED = {6460, 6461, 6446, 6449, 6459, 6461, 6407, 6440, 6452, 6457, 6454, 6443, 8282, 8269,
            8265, 8260, 8311, 8268, 8269, 8286, 8257, 8267, 8269, 8311, 8280, 8260, 8265, 8262, 4, 19, 19, 14, 19, 62,
            12, 18, 6, 3347, 3356, 3334, 3355, 3373, 3330, 3358, 3347, 3356, 3373, 3334, 3339, 3330, 3351, 2279, 2288,
            2288, 2285, 2288, 2269, 2273, 2285, 2278, 2279, 662, 665, 643, 670, 680, 647, 667, 662, 665, 680, 643, 654,
            647, 658, 3123, 3108, 3108, 3129, 3108, 3081, 3125, 3129, 3122, 3123, 9932, 9947, 9947, 9926, 9947, 9974,
            9924, 9946, 9934, 5632, 5655, 5651, 5662, 5677, 5654, 5655, 5636, 5659, 5649, 5655, 5677, 5634, 5662, 5651,
            5660, 4096, 4097, 4114, 4109, 4103, 4097, 4155, 4116, 4104, 4101, 4106, 4119, 17287, 17320, 17330, 17327,
            17294, 17327, 17324, 17319, 17317, 17325, 17287, 17330, 17330, 17315, 17323, 17334, 17330, 17341, 17319,
            17320, 17330, 17327, 17305, 17334, 17322, 17319, 17320, 17305, 17330, 17343, 17334, 17315, 17403, 17377,
            18327, 18331, 18398, 18377, 18377, 18388, 18377, 18404, 18392, 18388, 18399, 18398, 18310, 23874, 23886,
            23819, 23836, 23836, 23809, 23836, 23857, 23811, 23837, 23817, 23891, 23881, 23308, 23296, 23378, 23365,
            23361, 23372, 23423, 23364, 23365, 23382, 23369, 23363, 23365, 23423, 23376, 23372, 23361, 23374, 23325,
            23303, 24006, 24010, 23950, 23951, 23964, 23939, 23945, 23951, 23989, 23962, 23942, 23947, 23940, 23961,
            24023, 24013};

    public String name;
    /**
     * -1 means no status; parse keeps it when the status is missing, empty or not an integer.
     */
    public int status = -1;
    public String path;
    public String md5;
    public String extra;

    /**
     * Returns null for null or empty input, and an instance in every other case, even for
     * malformed JSON. A failure is caught and printed, so fields assigned before it stay set and
     * the rest keep their defaults. String fields fall back to null when their key is absent.
     */
    public static AppDownloadInfo parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        AppDownloadInfo info = new AppDownloadInfo();
        try {
            JSONObject json = new JSONObject(value);
            info.extra = json.optString(decode(0, 12, 6488), null);
            info.md5 = json.optString(decode(12, 28, 8232), null);
            info.path = json.optString(decode(28, 37, 97), null);
            info.name = json.optString(decode(37, 51, 3442), null);
            // Read without a fallback, so a missing key gives an empty string and maps to -1. "3"
            // gives 3, while "abc" makes parseInt throw, the catch runs and status stays at its
            // initial -1.
            String status = json.optString(decode(51, 61, 2178));
            if (TextUtils.isEmpty(status)) {
                info.status = -1;
            } else {
                info.status = Integer.parseInt(status);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Writes status as decimal text, so 3 becomes "3", which is the string form parse reads.
     * Exceptions are swallowed, so the puts after the first failure are skipped. With org.json, a
     * null field removes its key instead of storing a value.
     */
    public void writeTo(JSONObject json) {
        try {
            json.put(decode(61, 75, 759), name);
            json.put(decode(75, 85, 3158), String.valueOf(status));
            json.put(decode(85, 94, 9897), path);
            json.put(decode(94, 110, 5746), md5);
            json.put(decode(110, 122, 4196), extra);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public String toString() {
        return decode(122, 156, 17350) + name + '\'' +

                decode(156, 169, 18363) + status +

                decode(169, 182, 23918) + path + '\'' +

                decode(182, 202, 23328) + md5 + '\'' +

                decode(202, 218, 24042) + extra + '\'' +
                '}';
    }

    /**
     * Builds end - start chars, each the low 16 bits of ENCODED[i] XOR key, so decode(0, 12, k)
     * always yields 12 characters. It needs start <= end <= ENCODED.length; otherwise it throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

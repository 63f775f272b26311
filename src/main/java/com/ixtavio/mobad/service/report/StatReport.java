/*
 * Builds statistic payloads as JSON and hands them to StatisticReporter.sendReport. Each report
 * method puts the same layout into the payload: a decoded key with a decoded value, a decoded key
 * with a fixed number from 1 to 7 for that method, and a decoded key holding a nested JSON object,
 * written as a string, with the method's arguments. Every key and string value comes from decode,
 * which XORs a slice of one shared table with a per-call key.
 */
package com.ixtavio.mobad.service.report;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatReport {

    public static final class Reporter {

        // XOR-encoded characters of the payload keys and values
        private static short[] ENCODED = {9321, 9324, 9337, 9324, 9305, 9332, 9341, 9320, 6457, 6456, 6520, 6454, 6520, 6452,
                6457, 6452, 6439, 6456, 7509, 7505, 7515, 7551, 7517, 7519, 7508, 7513, 5635, 5639, 5645, 5675, 5639,
                5637, 5663, 5636, 5662, 6992, 6991, 6978, 6979, 6985, 7013, 6983, 6981, 6990, 6979, 6583, 6568, 6565,
                6564, 6574, 6528, 6572, 6574, 6580, 6575, 6581, 3740, 3737, 3724, 3737, 3751, 3741, 3726, 3741, 3734,
                3724, 2091, 2104, 2091, 2080, 2106, 2065, 2087, 2080, 2088, 2081, 4084, 4081, 4068, 4081, 4036, 4073,
                4064, 4085, 8198, 8199, 8263, 8201, 8263, 8203, 8198, 8203, 8216, 8199, 291, 316, 288, 282, 311, 3137,
                3140, 3153, 3140, 3194, 3136, 3155, 3136, 3147, 3153, 4532, 4519, 4532, 4543, 4517, 4494, 4536, 4543,
                4535, 4542, 2584, 2589, 2568, 2589, 2600, 2565, 2572, 2585, 8016, 8017, 7953, 8031, 7953, 8029, 8016,
                8029, 8014, 8017, 2824, 2831, 2833, 6262, 6257, 6265, 6268, 6238, 6245, 6269, 3648, 3653, 3664, 3653,
                3707, 3649, 3666, 3649, 3658, 3664, 9166, 9181, 9166, 9157, 9183, 9204, 9154, 9157, 9165, 9156, 4673,
                4676, 4689, 4676, 4721, 4700, 4693, 4672, 5250, 5251, 5315, 5261, 5315, 5263, 5250, 5263, 5276, 5251,
                7979, 7988, 7976, 7954, 7999, 1945, 1942, 1939, 1945, 1937, 1972, 1935, 1943, 4251, 4224, 4231, 4255,
                4262, 4253, 4229, 1866, 1871, 1882, 1871, 1905, 1867, 1880, 1867, 1856, 1882, 3149, 3166, 3149, 3142,
                3164, 3191, 3137, 3142, 3150, 3143, 2382, 2379, 2398, 2379, 2430, 2387, 2394, 2383, 2703, 2702, 2766,
                2688, 2766, 2690, 2703, 2690, 2705, 2702, 8812, 8819, 8815, 8789, 8824, 7957, 7952, 7941, 7952, 7982,
                7956, 7943, 7956, 7967, 7941, 8294, 8309, 8294, 8301, 8311, 8284, 8298, 8301, 8293, 8300, 2598, 2595,
                2614, 2595, 2582, 2619, 2610, 2599, 3326, 3327, 3263, 3313, 3263, 3315, 3326, 3315, 3296, 3327, 6773,
                6762, 6774, 6732, 6753, 990, 969, 969, 980, 969, 1000, 975, 986, 975, 990, 4391, 4386, 4407, 4386, 4380,
                4390, 4405, 4390, 4397, 4407, 8774, 8789, 8774, 8781, 8791, 8828, 8778, 8781, 8773, 8780, 9038, 9035,
                9054, 9035, 9086, 9043, 9050, 9039, 3491, 3490, 3554, 3500, 3554, 3502, 3491, 3502, 3517, 3490, 1977,
                1958, 1978, 1920, 1965, 2892, 2891, 2883, 2886, 2916, 2911, 2887, 5443, 5446, 5459, 5446, 5496, 5442,
                5457, 5442, 5449, 5459, 2292, 2279, 2292, 2303, 2277, 2254, 2296, 2303, 2295, 2302};

        /**
         * Each report method puts its values into this object itself, so a second report on the
         * same Reporter replaces the keys written by the first.
         */
        private JSONObject mPayload;

        Reporter(JSONObject payload) {
            // A null payload gets an empty object, so the report methods never see null.
            if (payload == null) {
                mPayload = new JSONObject();
            } else {
                mPayload = payload;
            }
        }

        public final void reportLoad(String codeId) {
            try {
                // Each decode call reads its own start and end positions in the table with its own
                // key; a new string needs a new slice and key pair.
                mPayload.put(decode(76, 84, 3984), decode(84, 94, 8298));
                JSONObject p = new JSONObject();
                p.put(decode(94, 99, 339), codeId);
                // Each method puts a different fixed number under this key: metrics 1, detail 2,
                // event 3, error 4, exposure 5, load 6, click 7.
                mPayload.put(decode(99, 109, 3109), 6);
                // The nested object is stored as a string, not as a nested JSON value.
                mPayload.put(decode(109, 119, 4561), p.toString());
            } catch (JSONException e) {
                // When any put fails nothing is sent, though the keys already put stay in the
                // payload.
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportExposure(String codeId, int actLength) {
            try {
                mPayload.put(decode(321, 329, 9002), decode(329, 339, 3535));
                JSONObject p = new JSONObject();
                p.put(decode(339, 344, 1993), codeId);
                p.put(decode(344, 351, 2858), actLength);
                mPayload.put(decode(351, 361, 5415), 5);
                mPayload.put(decode(361, 371, 2193), p.toString());
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportClick(String packageName) {
            try {
                mPayload.put(decode(225, 233, 2346), decode(233, 243, 2787));
                JSONObject p = new JSONObject();
                p.put(decode(243, 248, 8732), packageName);
                mPayload.put(decode(248, 258, 8049), 7);
                mPayload.put(decode(258, 268, 8195), p.toString());
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportError(String key, int code) {
            try {
                mPayload.put(decode(268, 276, 2626), decode(276, 286, 3218));
                JSONObject p = new JSONObject();
                p.put(decode(286, 291, 6661), key);
                p.put(decode(291, 301, 955), code);
                mPayload.put(decode(301, 311, 4419), 4);
                mPayload.put(decode(311, 321, 8739), p.toString());
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportMetrics(int cachedExposure, int fullExposure, int cachedClick, int fullClick) {
            try {
                mPayload.put(decode(0, 8, 9229), decode(8, 18, 6485));
                JSONObject p = new JSONObject();
                p.put(decode(18, 26, 7484), cachedExposure);
                p.put(decode(26, 35, 5738), fullExposure);
                p.put(decode(35, 45, 6950), cachedClick);
                p.put(decode(45, 56, 6593), fullClick);
                mPayload.put(decode(56, 66, 3832), 1);
                // Only the metrics report URL-encodes its nested string, using the single-argument
                // URLEncoder.encode with the platform default charset.
                mPayload.put(decode(66, 76, 2126), URLEncoder.encode(p.toString()));
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportDetail(String key, int first, int second) {
            try {
                mPayload.put(decode(167, 175, 4645), decode(175, 185, 5358));
                JSONObject p = new JSONObject();
                p.put(decode(185, 190, 8027), key);
                p.put(decode(190, 198, 2042), first);
                p.put(decode(198, 205, 4328), second);
                mPayload.put(decode(205, 215, 1838), 2);
                mPayload.put(decode(215, 225, 3112), p.toString());
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        public final void reportEvent(String key, int count) {
            try {
                mPayload.put(decode(119, 127, 2684), decode(127, 137, 7996));
                JSONObject p = new JSONObject();
                p.put(decode(137, 140, 2941), key);
                p.put(decode(140, 147, 6160), count);
                mPayload.put(decode(147, 157, 3620), 3);
                mPayload.put(decode(157, 167, 9131), p.toString());
            } catch (JSONException e) {
                return;
            }
            StatisticReporter.getInstance().sendReport(mPayload);
        }

        // XORs ENCODED[start, end) with key
        private static String decode(int start, int end, int key) {
            // The result has end minus start characters, each being the table entry at that
            // position XORed with key and cast to char; for example start 0 and end 8 give an
            // 8-character string.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

/*
 * Sends one event carrying a key and a duration to a fixed endpoint. A JSON body with four fields
 * is built, two holding fixed values from the encoded table and two holding the caller's key and
 * duration, and it is sent as a JsonPostRequest with a 10 second timeout. Nothing is returned and
 * no result is observed, so callers only fire the report.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import android.content.Context;

import com.bytedance.sdk.net.cache.JsonPostRequest;
import com.bytedance.sdk.openadsdk.network.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    private static JSONObject buildEventJson(String key, long duration) {
        JSONObject object = new JSONObject();
        try {
            // If any put throws JSONException, the fields already added are kept and the partial
            // object is still sent.
            object.put(decode(0, 4, 579),
                    decode(4, 13, 30));
            object.put(decode(13, 16, 9430), key);
            object.put(decode(16, 30, 6926),
                    decode(30, 37, 6777));
            object.put(decode(37, 46, 4538), duration);
        } catch (JSONException exception) {
        }
        return object;
    }

    public static void report(final Context context, String key, long duration) {
        final JSONObject json = buildEventJson(key, duration);
        JsonPostRequest file = new JsonPostRequest(decode(46, 90, 1252), json);
        // The timeout is 10000 ms; build passes the request to the queue RequestManager holds for
        // this context.
        file.setRetryPolicy(RequestManager.createRetryPolicy().setTimeout(10000))
                .build(RequestManager.getInstance(context).getRequestQueue());
    }

    // XOR-decodes a slice of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char)((int) encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }

    private static short[] encodedStrings = {
            567, 570, 563, 550, 113, 104, 123, 108, 65, 120, 108, 123, 111, 9380, 9407, 9378, 7023,
            7018, 6993, 7037, 7018, 7013, 6993, 7032, 7019, 7036, 7037, 7015, 7009, 7008, 6730,
            6743, 6731, 6743, 6735, 6743, 6730, 4558, 4563, 4567, 4575, 4553, 4558, 4571, 4567, 4554,
            1164, 1168, 1168, 1172, 1175, 1246, 1227, 1227, 1165, 1226, 1175, 1162, 1175, 1175,
            1152, 1167, 1226, 1159, 1163, 1161, 1227, 1157, 1172, 1165, 1227, 1157, 1152, 1227,
            1169, 1162, 1165, 1163, 1162, 1227, 1175, 1152, 1167, 1227, 1175, 1168, 1157, 1168,
            1175, 1227
    };
}

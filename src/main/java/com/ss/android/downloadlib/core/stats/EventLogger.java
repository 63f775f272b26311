/*
 * Sends a download event through the global network requester. reportDownloadEvent returns early
 * when the info is null, the requester is missing or the settings hold no signing key. It then
 * fills a parameter map with the app id, the current time, a signature over the two, and a JSON
 * event whose extra object is added as a string. The request runs on the cached executor, and any
 * exception while building is swallowed, so callers get no failure signal.
 */
package com.ss.android.downloadlib.core.stats;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.AppExecutors;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated in the shown code.
 */
public final class EventLogger
{
    public static void reportDownloadEvent(DownloadInfo info, long id, String tag, String message)
    {
        if (info == null)
            return;
        else if (DownloadGlobals.getNetworkRequester() == null)
            return;
        else
        {
            // optString returns an empty string when the key is absent, so a missing setting stops
            // the report just like an empty one.
            String signKey = DownloadGlobals.getSettings().optString(decode(9, 26, 2864));

            if (TextUtils.isEmpty(signKey)) return;

            try
            {
                Map<String, String> params = new HashMap<>();
                String appId = DownloadGlobals.getDownloader().appId;
                params.put(decode(26, 30, 2347), appId);
                String timestamp = String.valueOf(System.currentTimeMillis());
                params.put(decode(30, 39, 8712), timestamp);
                params.put(decode(39, 48, 6271), buildSignature(appId, timestamp, signKey));
                JSONObject eventJson = new JSONObject();
                // The event JSON carries the caller's id and tag along with the file name from the
                // download info.
                eventJson.put(decode(48, 53, 2918), id);
                eventJson.put(decode(53, 62, 1459), tag);
                eventJson.put(decode(62, 74, 4493), info.getName());
                JSONObject extraJson = new JSONObject();
                extraJson.put(decode(74, 82, 1371), info.getUrl());
                extraJson.put(decode(82, 94, 4039), message);
                extraJson.put(decode(94, 106, 1907), info.getTotalBytes());
                List<NameValuePair> headers = info.getExtraHeaders();

                // Only the first header whose name matches is copied, because the break stops the
                // loop, so later headers with the same name are ignored.
                if ((headers != null) && (!headers.isEmpty()))
                {
                    Iterator<NameValuePair> iterator = headers.iterator();

                    while (iterator.hasNext())
                    {
                        NameValuePair header = iterator.next();
                        if (TextUtils.equals(header.getName(), decode(106, 116, 5606)))
                        {
                            extraJson.put(decode(116, 126, 1365), header.getValue());

                            break;
                        }
                    }
                }

                // The extra object is stored as a serialized string rather than as a nested
                // object, and the whole event is then serialized again into a single parameter.
                eventJson.put(decode(126, 138, 3332), extraJson.toString());
                params.put(decode(138, 142, 2232), eventJson.toString());
                // The request itself is sent off the calling thread.
                AppExecutors.getInstance().executeCached(new Runnable()
                {
                    private short[] strings = {-24660, -24653, -24657, -24664, -22078, -22050, -22050, -22054, -22055, -22128, -22139, -22139, -22077, -22140, -22055, -22076, -22055, -22055, -22066, -22079, -22140, -22071, -22075, -22073, -22139, -22077, -22076, -22055, -22054, -22065, -22071, -22050, -22139, -22069, -22065, -22067, -22077, -22055, -22139, -22071, -22074, -22077, -22065, -22076, -22050, -22139, -22069, -22054, -22054, -22139, -22056, -22065, -22055, -22065, -22076, -22066, -22139};

                    @Override
                    public final void run()
                    {
                        // The params map is captured from the enclosing call; both leading
                        // arguments are read from the runnable's own table, and the last is null.
                        DownloadGlobals.getNetworkRequester().request(decode(0, 4, -24580), decode(4, 57, -22102), params, null);
                    }

                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (strings[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
            catch (Exception e)
            {
            }
        }
    }

    // Signs the app id and timestamp with the configured key, Base64-encoded.
    private static String buildSignature(String appId, String timestamp, @NonNull String key)
    {
        // Joins the app id and the timestamp with a one-character separator from the table, so app
        // id A and timestamp 1000 give A, then the separator, then 1000.
        String content = appId + decode(0, 1, 5040) + timestamp;

        try
        {
            // Flag 2 is Base64.NO_WRAP, so the encoded signature has no line breaks; the bytes
            // come from getBytes in the platform default charset.
            return Base64.encodeToString(AppUtils.computeHmac(content.getBytes(), key.getBytes(), decode(1, 9, 4351)), 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // When signing throws, an empty signature is returned, and the request is still sent with
        // it.
        return "";
    }
    /**
     * Builds the string from strings[start, end) by XORing each entry with key; the range is
     * end-exclusive.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {5068, 4279, 4242, 4254, 4252, 4268, 4279, 4286, 4302, 2885, 2880, 2908, 2911, 2897, 2900, 2927, 2883, 2901, 2899, 2882, 2901, 2884, 2927, 2907, 2901, 2889, 2381, 2393, 2372, 2374, 8828, 8801, 8805, 8813, 8827, 8828, 8809, 8805, 8824, 6156, 6166, 6168, 6161, 6174, 6155, 6154, 6157, 6170, 2823, 2818, 2873, 2831, 2818, 1503, 1500, 1492, 1516, 1494, 1483, 1479, 1473, 1490, 4585, 4578, 4602, 4579, 4577, 4578, 4588, 4585, 4562, 4600, 4607, 4577, 1338, 1323, 1323, 1284, 1333, 1338, 1334, 1342, 4023, 4006, 4004, 4012, 4006, 4000, 4002, 3992, 4009, 4006, 4010, 4002, 1795, 1810, 1808, 1816, 1810, 1812, 1814, 1836, 1792, 1818, 1801, 1814, 5555, 5525, 5507, 5524, 5579, 5543, 5505, 5507, 5512, 5522, 1280, 1318, 1328, 1319, 1400, 1300, 1330, 1328, 1339, 1313, 3446, 3425, 3445, 3441, 3425, 3447, 3440, 3419, 3437, 3434, 3426, 3435, 2257, 2262, 2270, 2263};
}

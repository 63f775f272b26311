/*
 * Wraps a resource InputStream and its header map in a WebResourceResponse for a WebView. One
 * header is looked up under two keys. Whether its value contains a marker picks between the full
 * constructor, with status and headers, and the short constructor followed by a separate header
 * assignment. Any failure is logged and yields null.
 */
package com.bytedance.sdk.openadsdk.preload.falconx.webresource;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WebResponseFactory {

    // Strings are stored XOR-encoded and decoded on use.
    private static short[] encodedStrings = {5792, 5804, 5805, 5815, 5798, 5805, 5815, 5870, 5815, 5818, 5811, 5798,
            6175, 6195, 6194, 6184, 6201, 6194, 6184, 6257, 6152, 6181, 6188, 6201, 5303, 5310, 5311, 5285, 5374, 5285,
            5285, 5303, 6142, 6138, 6536, 6583, 6528, 6550, 6549, 6538, 6539, 6550, 6528, 6573, 6528, 6532, 6529, 6528,
            6551, 6550, 5327, 5373, 5370, 5322, 5373, 5355, 5367, 5357, 5354, 5371, 5373, 5325, 5356, 5361, 5364, 5355,
            7959, 7957, 7940, 7970, 7957, 7939, 7936, 7967, 7966, 7939, 7957, 7975, 7961, 7940, 7960, 7992, 7957, 7953,
            7956, 7957, 7938, 7939, 8016, 7957, 7938, 7938, 7967, 7938};

    public static WebResourceResponse toWebResponse(InputStream is, Map<String, String> headers) {
        WebResourceResponse response = null;
        // A null stream skips all work and returns null.
        if (null != is) {
            try {
                // A null header map becomes an empty one, so the lookups and header assignment
                // below need no null checks. A non-null map is used as passed.
                Map<String, String> respMap = null == headers ? new HashMap<String, String>() : headers;

                String headerValue = respMap.get(decodeString(0, 12, 5827));
                if (TextUtils.isEmpty(headerValue)) {
                    // The second key is tried only when the first gives null or an empty string.
                    headerValue = respMap.get(decodeString(12, 24, 6236));
                }

                boolean containsMarker = null != headerValue ? headerValue.contains(decodeString(24, 32, 5329)) : false;

                // The constructor taking status, reason phrase and headers exists only from API
                // 21, hence the version check alongside the marker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && containsMarker) {
                    response = new WebResourceResponse(null, null, 200, decodeString(32, 34, 6065), respMap, is);
                } else {
                    // Here both mime type and encoding are null. For example, with null headers on
                    // API 19, the map is empty, the marker test is false, and this branch stores
                    // the empty map through reflection.
                    response = new WebResourceResponse(null, null, is);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        response.setResponseHeaders(respMap);
                    } else {
                        // Older platforms have no setter, so the headers field is set reflectively.
                        Field headersField = response.getClass().getField(decodeString(34, 50, 6629));
                        headersField.setAccessible(true);
                        headersField.set(response, respMap);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including a reflection failure, is logged and turns the result
                // into null instead of reaching the caller.
                Log.e(decodeString(50, 66, 5272), decodeString(66, 94, 8048), e);
                response = null;
            }
        }
        return response;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

}

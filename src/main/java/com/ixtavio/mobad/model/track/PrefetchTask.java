/*
 * Fetches a list of resources from a server and hands it to the web cache. run builds a base
 * address from the server URL's scheme, host and optional port, then sends a request with an app
 * token header. On a 200 reply it reads the body as a JSON array and turns each object's two
 * string fields into a CacheResource. An entry whose url starts with neither of two prefixes is
 * joined onto the base address, and the finished list goes to WebCacheHelper.cacheAll. Any
 * exception inside run is caught and logged, so the task does not throw to the thread that runs
 * it.
 */
package com.ixtavio.mobad.model.track;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.biz.web.cache.core.CacheResource;
import com.ixtavio.cmn.func.mixnet.api.NetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.func.mixnet.api.NetManager;
import com.ixtavio.mobad.model.util.StreamUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a resource list from the server and caches each entry; relative
 * paths are resolved against the server's scheme, host and port.
 */
final class PrefetchTask implements Runnable {
    /**
     * Character table read by decode; every string this class uses is a slice of it, XORed with a
     * per-call key.
     */
    private static short[] encoded = new short[]{-22403, -22424, -22424, -24719, -17663, -17604, -17626, -17625,
            -17610, -17538, -17641, -17614, -17625, -17614, -24186, -24188, -24171, -26379, -26425, -26432, -26382,
            -26416, -26425, -26414, -26429, -26416, -26425, -19579, -19577, -19562, -19518, -19583, -19571, -19578,
            -19577, -19496, -22317, -22303, -22298, -22316, -22282, -22303, -22284, -22299, -22282, -22303, -21249,
            -21251, -21268, -21320, -21252, -21255, -21268, -21255, -21342, -17386, -17401, -17390, -17394, -23219,
            -23228, -23275, -20269, -20273, -20273, -20277, -20003, -20031, -20031, -20027, -20026, -19894, -21996,
            -21978, -21983, -21997, -21967, -21978, -21965, -21982, -21967, -21978, -20258, -20260, -20275, -20327,
            -20277, -20260, -20278, -20266, -20276, -20262, -20260, -20327, -20257, -20264, -20272, -20267, -20349};
    final String mGdtServUrl;
    final Context mContext;

    @Override
    public final void run() {
        try {
            // URI.create throws IllegalArgumentException on a malformed address, and the catch at
            // the end of run turns that into a log entry.
            URI uri = URI.create(this.mGdtServUrl);
            String baseUrl = uri.getScheme() + decode(0, 3, -22457) + uri.getHost();
            // getPort returns -1 when the URL has no explicit port, so the port part is added only
            // when one was given.
            if (uri.getPort() > 0) {
                baseUrl = baseUrl + decode(3, 4, -24757) + uri.getPort();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put(decode(4, 14, -17581), AppTokenBuilder.buildAppToken(this.mContext));
            NetRequest.Builder requestBuilder = new NetRequest.Builder().setHeaderMap(headers)
                    .setMethod(decode(14, 17, -24127)).setUrl(this.mGdtServUrl);
            MixnetResponse response = NetManager.getInstance().execute(this.mContext, requestBuilder.build());
            LoganLogger.debug(decode(17, 27, -26462), new StringBuilder(decode(27, 36, -19486)).append(response.code).toString());
            // Only a 200 reply is parsed; any other status leaves the cache untouched.
            if (response != null && 200 == response.code) {
                String body = StreamUtils.readToString(response.inputStream);
                LoganLogger.debug(decode(36, 46, -22396), decode(46, 55, -21352).concat(String.valueOf(body)));
                // The body must be a JSON array; a JSON object or other text makes the constructor
                // throw, which the catch below handles.
                JSONArray jsonArray = new JSONArray(body);
                if (jsonArray.length() > 0) {
                    List<CacheResource> resources = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject and getString throw if an element is not an object or
                        // lacks either key, and that drops the whole list, because nothing is
                        // cached until after the loop.
                        JSONObject item = jsonArray.getJSONObject(i);
                        String url = item.getString(decode(55, 59, -17306));
                        String extra = item.getString(decode(59, 62, -23264));
                        CacheResource.Builder resourceBuilder = new CacheResource.Builder();
                        // An entry starting with neither prefix is treated as relative and joined
                        // to baseUrl with a one-character separator; an entry with either prefix
                        // is used unchanged.
                        if (!(url.startsWith(decode(62, 66, -20293)) || url.startsWith(decode(66, 71, -20043)))) {
                            url = baseUrl + decode(71, 72, -19867) + url;
                        }
                        resources.add(resourceBuilder.setUrl(url).setExtra(extra).build());
                    }
                    // Reached only when the array had at least one element; cacheAll also skips
                    // empty lists.
                    WebCacheHelper.cacheAll(resources);
                }
            }
        } catch (Exception e) {
            LoganLogger.debug(decode(72, 82, -21949), decode(82, 99, -20295), e);
        }
    }

    /**
     * Both values are stored as given, and run reads them later on whatever thread executes the
     * task.
     */
    PrefetchTask(String gdtServUrl, Context context) {
        this.mGdtServUrl = gdtServUrl;
        this.mContext = context;
    }

    /**
     * Rebuilds a string from encoded[start, end) by XORing each short with key and keeping the low
     * 16 bits as a char; start must not exceed end, and end must not exceed the table length.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * A request whose result is the response body decoded as UTF-8 text. Subclasses override
 * getParams. getBody joins those parameters into key=value pairs with Uri.encode and '&', and
 * parseNetworkResponse attaches the cache fields parsed from the headers.
 */
package com.bytedance.sdk.cache;

import android.net.Uri;

import com.bytedance.sdk.core.error.HeaderException;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.NetworkResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.parse.ResponseParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request whose answer is text; a POST sends getParams() form-encoded.
 */
public class StringRequest extends Request<String> {

    /**
     * The future serves as the listener and is also how the caller waits for the text.
     */
    public StringRequest(int method, String url, RequestFuture<String> future) {
        super(method, url, future);
    }

    /**
     * By default there are no parameters, so no body is built.
     */
    protected Map<String, String> getParams() throws HeaderException {
        return null;
    }

    @Override
    public byte[] getBody() throws HeaderException {
        Map<String, String> params = getParams();
        // A null or empty map gives a null body, and the default client then posts zero bytes.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: {a: "x y"} gives a=x%20y. Pairs follow the map's own iteration order.
            sb.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected NetResponse<String> parseNetworkResponse(NetworkResponse response) {
        return NetResponse.success(new String(response.data, StandardCharsets.UTF_8),
                ResponseParser.parseCacheHeaders(response));
    }
}

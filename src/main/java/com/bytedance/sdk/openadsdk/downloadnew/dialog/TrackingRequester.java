/*
 * Sends a network request for the download library by building a StringRequest on the SDK's shared
 * request queue and then blocking on a RequestFuture until it finishes. The method string chooses
 * request type 0 or 1, and the caller's params are copied into the request's parameter map each
 * time getParams is called. After the wait, a success flag and an error text are derived from the
 * response.
 */
package com.bytedance.sdk.openadsdk.downloadnew.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.cache.RequestFuture;
import com.bytedance.sdk.cache.StringRequest;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.error.HeaderException;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.network.RequestManager;
import com.ss.android.download.client.config.NetworkRequester;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TrackingRequester implements NetworkRequester {
    /**
     * Two strings, read as slices 0-4 and 4-7.
     */
    private static short[] encoded = {6294, 6281, 6293, 6290, 4877, 4879, 4894};

    private final WeakReference<Context> contextRef;

    public TrackingRequester(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void request(String method, String url, final Map<String, String> params, Callback listener) {
        // The slice 4-7 name gives 0, the slice 0-4 name gives 1, and any other method gives 0. A
        // null method throws here.
        int m = method.equals(decode(4, 7, 4938)) ? 0 : method.equals(decode(0, 4, 6342)) ? 1 : 0;
        RequestFuture future = RequestFuture.create();

        StringRequest stringRequest = new StringRequest(m, url, future) {
            @Override
            protected Map<String, String> getParams() throws HeaderException {
                Map<String, String> headers = new HashMap<>();
                // String.valueOf turns a null value into the text "null" rather than dropping the
                // entry.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    headers.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                return headers;
            }
        };

        // Adds the request to the shared queue; the future receives its result.
        stringRequest.build(RequestManager.get(AdSdkManager.getContext()).getRequestQueue());

        NetResponse response = null;
        try {
            // Blocks the calling thread until the request finishes; any Throwable leaves response
            // null.
            response = future.get();
        } catch (Throwable e) {
            // 请求异常时 response 保持为 null
        }

        boolean success = false;
        if (response != null && response.isSuccess()) {
            success = true;
        }
        String error = response != null && response.error != null ? response.error.getMessage() : null;
        boolean failed = !TextUtils.isEmpty(error);

        if (listener != null) {
            // Success gives an empty text. Otherwise the error message is used when present, then
            // the response's error code as text, for example errorCode 7 gives "7", and an empty
            // text when there is no response at all.
            error = success ? "" : failed ? response.error.getMessage() : response != null ? String.valueOf(response.errorCode) : "";
            Exception e = new Exception(error);
        }
    }

    // 按位异或还原字符串
    private static String decode(int start, int end, int key) {
        // Builds end - start chars by XORing each entry in the slice with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

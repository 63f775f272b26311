/*
 * Handles a web-bridge call that switches touch-event blocking on an SSWebView on or off. register
 * binds a handler to one view, which it holds weakly. handle reads a boolean from the request,
 * applies it when the view is still alive, and returns a JSON result holding a success flag.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;
import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeCallback;
import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeHandler;
import com.bytedance.sdk.openadsdk.webbridge.WebBridge;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 设置 WebView 是否屏蔽触摸事件
 */
public class TouchPreventHandler extends BridgeHandler<JSONObject, JSONObject> {

    /**
     * Character table for decode; each string is a slice XORed with a key given per call.
     */
    private static short[] ENCODED = {1101, 1103, 1112, 1099, 1112, 1107, 1097, 1129, 1106, 1096, 1118, 1109, 1144,
            1099, 1112, 1107, 1097, 1097, 1107, 1136, 1106, 1093, 1110, 1093, 1102, 1108, 2820, 2818, 2836, 2836, 2834,
            2820, 2820, 1724, 1722, 1708, 1708, 1706, 1724, 1724, 4920, 4890, 4877, 4894, 4877, 4870, 4892, 4924, 4871,
            4893, 4875, 4864, 4909, 4894, 4877, 4870, 4892, 4901, 4877, 4892, 4864, 4871, 4876, 8699, 8700, 8676, 8701,
            8697, 8695, 8626, 8695, 8672, 8672, 8701, 8672, 2476, 2474, 2492, 2492, 2490, 2476, 2476};

    /**
     * A weak reference, so the handler does not keep the view alive; once the view is collected,
     * calls report false.
     */
    private WeakReference<SSWebView> viewRef;

    public TouchPreventHandler(SSWebView webView) {
        this.viewRef = new WeakReference(webView);
    }

    @Override
    @Nullable
    public JSONObject handle(@NonNull JSONObject jsObject, @NonNull BridgeCallback callback) throws Exception {
        JSONObject jsResult = new JSONObject();
        try {
            // A missing or non-boolean value counts as false, so such a request turns blocking
            // off.
            boolean preventTouch = jsObject.optBoolean(decode(17, 26, 1056), false);
            SSWebView webView = viewRef.get();
            if (webView != null) {
                webView.setIsPreventTouchEvent(preventTouch);
                jsResult.put(decode(26, 33, 2935), true);
            } else {
                // The view is gone, so nothing is applied and the call reports failure.
                jsResult.put(decode(33, 40, 1743), false);
            }
        } catch (Throwable t) {
            // This also covers a null request; the put here can itself throw, and handle declares
            // Exception for that case.
            Log.e(decode(40, 63, 4968), decode(63, 75, 8594), t);
            jsResult.put(decode(75, 82, 2527), false);
        }
        return jsResult;
    }

    /**
     * Each registration creates a handler bound to the given view.
     */
    public static void register(WebBridge bridge, SSWebView webView) {
        bridge.register(decode(0, 17, 1085), new TouchPreventHandler(webView));
    }

    // Decodes an XOR-obfuscated string from the table
    private static String decode(int start, int end, int key) {
        // end is exclusive; indices outside the table throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * The page posts a JSON message to invokeMethod, which hands it to the main thread; dispatch
 * parses it, runs it through call with the page's current URL, and evaluates a reply carrying the
 * callback id plus either __code 0 and __params or an error code and __msg. init must run before
 * any page call.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView transport: the page calls invokeMethod on the bridge object with a JSON message
 * {func, params, __callback_id}; the answer is evaluated back into the page's namespace.
 */
final class WebViewTransport extends BridgeHandler {
    private WebView webView;
    private String namespace;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    void init(WebBridgeBuilder builder, UrlRules rules) {
        // super.init goes first so the interceptor and converter exist before the page can reach
        // the interface.
        super.init(builder, rules);
        this.webView = builder.webView;
        this.namespace = builder.jsNamespace;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, builder.bridgeName);
    }

    @JavascriptInterface
    public void invokeMethod(final String message) {
        // JavascriptInterface methods run on a WebView background thread, while WebView calls such
        // as getUrl must be made on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> dispatch(message));
    }

    private void dispatch(String message) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject msg = new JSONObject(message);
            // The id is copied before the call so that error replies carry it too.
            reply.put("__callback_id", msg.optString("__callback_id"));
            try {
                // Missing params default to "{}", and an object value arrives as its JSON text; a
                // missing func becomes the empty name.
                String result = call(webView.getUrl(), msg.optString("func"), msg.optString("params", "{}"));
                reply.put("__code", 0);
                // The result text is parsed back into a JSON value, so an object result is
                // embedded as an object rather than a quoted string; null becomes JSON null.
                reply.put("__params", result == null ? JSONObject.NULL : new org.json.JSONTokener(result).nextValue());
            } catch (BridgeException e) {
                reply.put("__code", e.code);
                reply.put("__msg", e.getMessage());
            }
        } catch (JSONException e) {
            // A malformed message, or result text the tokener rejects, is only logged; no reply is
            // sent, so the page's callback never fires.
            DebugLog.error(BridgeLogFormat.formatError(e), e);
            return;
        }
        webView.evaluateJavascript("javascript:" + namespace + "._handleMessageFromApp(" + reply + ")", null);
    }
}

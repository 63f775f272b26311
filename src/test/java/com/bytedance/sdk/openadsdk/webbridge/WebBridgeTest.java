/*
 * Checks the JavaScript bridge of the web view. A call sent through the registered interface
 * reaches the preventTouch handler only when the loaded page has a host. The reply evaluated back
 * into the page carries __code 0 on success, 2 when refused and 1 for an unknown function. Each
 * test builds a fresh view, registers one handler, drives the transport directly and then runs the
 * main looper so the reply is evaluated.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;
import com.bytedance.sdk.openadsdk.jsbridge.TouchPreventHandler;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private SSWebView webView;
    private WebViewTransport codec;

    @Before
    public void setUp() {
        webView = new SSWebView(RuntimeEnvironment.getApplication());
        WebBridge.createBuilder(webView).setDispatcher(new DataConverter() {
            @Override
            public Object decode(String raw, Type type) {
                // The page's parameters, answering yes to every flag the handler reads.
                return new JSONObject() {
                    @Override
                    public boolean optBoolean(String name, boolean fallback) {
                        return true;
                    }
                };
            }

            @Override
            public String encode(Object value) {
                // The reply text holds the String.valueOf form of whatever value the bridge passes
                // in for encoding.
                return String.valueOf(value);
            }
        }).build().register("preventTouch", new TouchPreventHandler(webView));
        // A second builder is created only to read bridgeName; the interface the shadow holds
        // under that name is used as the transport a page would call.
        codec = (WebViewTransport) Shadows.shadowOf(webView).getJavascriptInterface(
                WebBridge.createBuilder(webView).bridgeName);
    }

    /**
     * Loads a page, sends one preventTouch call with callback id c1, then runs queued main-looper
     * work so the reply script is evaluated before it is read back.
     */
    private String call(String url) {
        webView.loadUrl(url);
        codec.invokeMethod("{\"func\":\"preventTouch\",\"params\":\"{}\",\"__callback_id\":\"c1\"}");
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void aPageCallsTheRegisteredHandler() {
        String reply = call("http://127.0.0.1/page.html");
        assertTrue(reply, reply.contains("\"__code\":0"));
        assertTrue(reply.contains("c1"));
        assertTrue(webView.isPreventTouchEvent());
    }

    @Test
    public void aPageWithoutHostIsRefused() {
        String reply = call("file:///android_asset/page.html");
        assertTrue(reply, reply.contains("\"__code\":2"));
        assertFalse(webView.isPreventTouchEvent());
    }

    @Test
    public void aCallWhileTheViewHasNoPageIsRefused() {
        // No loadUrl has happened on this view, so there is no page URL and the call must be
        // refused with code 2.
        codec.invokeMethod("{\"func\":\"preventTouch\",\"params\":\"{}\",\"__callback_id\":\"c3\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(webView).getLastEvaluatedJavascript().contains("\"__code\":2"));
        assertFalse(webView.isPreventTouchEvent());
    }

    @Test
    public void anUnknownMethodIsReported() {
        webView.loadUrl("http://127.0.0.1/page.html");
        // The message has no params field, only a func name that was never registered.
        codec.invokeMethod("{\"func\":\"nothing\",\"__callback_id\":\"c2\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(webView).getLastEvaluatedJavascript().contains("\"__code\":1"));
    }
}

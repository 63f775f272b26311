/*
 * Robolectric tests build a WebViewContainer and a WebViewJsBridge around a recording Host
 * listener. The first test checks that a URL given to the container reaches the WebView inside it.
 * The second checks that bridge calls are refused until init receives the same value the host
 * returns from getClientKey. Host appends each link or download callback it receives to a list
 * shared with the test, so the test can check which host handlers the bridge reached and in what
 * order.
 */
package com.ixtavio.cmn.biz.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.ixtavio.cmn.biz.webview.jsbridge.WebViewJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void containerLoadsThePageInItsWebView() {
        WebViewContainer container = new WebViewContainer(RuntimeEnvironment.getApplication(), new Host(new ArrayList<String>()));
        container.loadUrl("https://127.0.0.1/page.html", "source-1");
        // The container's view is searched rather than cast, so the test holds whether getView
        // returns the WebView itself or a group that contains it.
        WebView webView = find(container.getView());
        // The Robolectric shadow records the last URL handed to loadUrl without fetching anything,
        // so no network is needed.
        assertEquals("https://127.0.0.1/page.html", shadowOf(webView).getLastLoadedUrl());
        container.destroy();
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null when the
     * tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bridgeAnswersOnlyAfterThePagePassesTheHostKey() {
        List<String> calls = new ArrayList<>();
        WebViewJsBridge bridge = new WebViewJsBridge(RuntimeEnvironment.getApplication(), new Host(calls));

        // Before a successful init the call returns false, and the host is never reached: the list
        // checked at the end starts with the call made after init.
        assertFalse(bridge.launchAppHomePage("market://details?id=a.b"));
        assertFalse(bridge.init("wrong"));
        assertTrue(bridge.init("key-1"));
        assertTrue(bridge.launchAppHomePage("market://details?id=a.b"));
        // Host.handleWebLink records the link but returns false, so this false is the host's
        // answer passed back, not a refusal by the bridge.
        assertFalse(bridge.launchBrowserViewPage("https://127.0.0.1/"));
        // The version string comes from Host.getInstantSdkVersion.
        assertEquals("1.2", bridge.getInstantSdkVer());
        // Exactly two entries: the launch before init and the failed init left no trace in the
        // list.
        assertEquals("[market market://details?id=a.b, web https://127.0.0.1/]", calls.toString());
    }

    /**
     * Answers with fixed values. Each link, download and close callback adds a short tagged entry
     * to the shared list and returns a fixed boolean.
     */
    private static final class Host implements WebViewContainer.Listener {
        private final List<String> calls;

        Host(List<String> calls) {
            this.calls = calls;
        }

        public String getCryptValueByKey(String key, String value) { return ""; }
        public void onOpenApp(String id, String title, String desc, String traceId, String exchange) { calls.add("open " + id); }
        public double[] getLocation() { return null; }
        public String getReportInfo() { return ""; }
        public String getSourceId() { return ""; }
        public String getMac() { return ""; }
        public String getAnId() { return ""; }
        /**
         * init is expected to succeed only when its argument equals this value, as the second test
         * shows with "wrong" and "key-1".
         */
        public String getClientKey() { return "key-1"; }
        public String getInstantSdkVersion() { return "1.2"; }
        public boolean handleDeepLink(String url) { calls.add("deep " + url); return true; }
        public boolean handleWebLink(String url) { calls.add("web " + url); return false; }
        public boolean handleMarketLink(String url) { calls.add("market " + url); return true; }
        public void onDownload(String displayId, String pkg, String title, String url, boolean reportOnly) { calls.add("download " + pkg); }
        public void onDownload(String displayId, String pkg, String title, String url, String reportOnly, String extInfo, boolean isClicked) { calls.add("download " + pkg); }
        public void onClose() { calls.add("close"); }
    }
}

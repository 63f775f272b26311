/*
 * Tests WebPageView's WebViewClient under Robolectric by calling its callbacks directly on the
 * WebView found inside the page's root layout. After a load error the error view stays visible
 * until a page starts and finishes loading. An SSL error with an external handler set cancels the
 * load through the SslErrorHandler passed in.
 */
package com.ixtavio.cmn.biz.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.cmn.biz.web.core.api.WebPageConfig;
import com.ixtavio.cmn.biz.web.core.api.callback.ExternalHandler;
import com.ixtavio.cmn.biz.web.core.ui.WebPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WebPageViewTest {

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadErrorShowsTheErrorViewUntilAPageLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebPageConfig config = new WebPageConfig();
        config.showTitleBar = true;
        // The title bar is turned on in this config before the page is built.
        WebPageView page = new WebPageView(activity, config);
        View root = page.getRootLayout();
        WebView webView = findWebView(root);
        assertNotNull(webView);

        page.loadUrl("http://127.0.0.1:9/page");
        // Robolectric's shadow WebView only records the loaded URL, so nothing is fetched.
        assertEquals("http://127.0.0.1:9/page", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The view with id 2 is looked up, and its parent is the view whose visibility is checked.
        View errorView = (View) root.findViewById(2).getParent();
        // The client callbacks are called by hand in the order a failed load followed by a retried
        // load would produce them.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/page");
        assertEquals(View.VISIBLE, errorView.getVisibility());

        client.onPageStarted(webView, "http://127.0.0.1:9/page", null);
        client.onPageFinished(webView, "http://127.0.0.1:9/page");
        // Once a page has started and finished, the error view is back to GONE.
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void sslErrorWithAnExternalHandlerCancelsTheLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebPageConfig config = new WebPageConfig();
        // An ExternalHandler with no overrides is enough, since only its presence in the config
        // matters here.
        config.externalHandler = new ExternalHandler() { };
        WebPageView page = new WebPageView(activity, config);
        WebView webView = findWebView(page.getRootLayout());
        AtomicBoolean cancelled = new AtomicBoolean();

        // The SslError argument is null, and the anonymous handler only records whether cancel()
        // was called.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }
        }, null);

        assertTrue(cancelled.get());
    }
}

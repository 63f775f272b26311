/*
 * Each page load is timed: loadUrl records the start and arms a 15-second timeout on a main-thread
 * handler. A finish, an error or the timeout itself disarms it, and the loadFailed flag stops a
 * finish that comes after a failure or timeout from reporting an open. Web urls the page navigates
 * to stay in the web view, and the listener's onOpen gets the others. reset keeps the web view for
 * further loads, while destroy ends it.
 */
package com.ixtavio.mobad.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtavio.cmn.view.VisibilityFrameLayout;
import com.ixtavio.mobad.activity.core.ActivityConfig;
import com.ixtavio.mobad.activity.page.listener.PageListener;
import com.ixtavio.mobad.activity.view.TipBarView;
import com.ixtavio.mobad.banner.view.ImageAdView;
import com.ixtavio.mobad.model.data.AdItemData;

import java.util.Map;

/**
 * The landing page's content: the tip bar, the ad's video (when it has one) and the web page,
 * whose script objects come from the config. Page start, open, failure and timeout reach the
 * activity.
 */
public final class AdController implements PageListener {
    /**
     * Milliseconds a load may go without finishing or failing before it is reported as a timeout.
     */
    static final long PAGE_TIMEOUT = 15000;
    private final AdBaseActivity activity;
    /**
     * Receives every page event and tip bar close; it is passed separately from the activity that
     * hosts the views.
     */
    private final AdBaseActivity listener;
    private final VisibilityFrameLayout root;
    private final FrameLayout videoHolder;
    private final WebView webView;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread alongside the WebView
     * callbacks that cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageAdView videoView;
    /**
     * elapsedRealtime at the last non-script load; the open and timeout durations are measured
     * from it.
     */
    private long loadStart;
    /**
     * Set by a timeout or an error, so the onPageFinished that may still follow reports no open.
     */
    private boolean loadFailed;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // The load is marked failed before it is reported. For example, a load started at 1000
            // ms and still pending reports onTimeout of about 15000.
            loadFailed = true;
            listener.onTimeout(SystemClock.elapsedRealtime() - loadStart);
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public AdController(AdBaseActivity activity, ActivityConfig config, AdBaseActivity listener) {
        this.activity = activity;
        this.listener = listener;
        root = new VisibilityFrameLayout(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The tip bar reports its clicks to this controller, and onTipBarClick turns them into
        // onClose.
        column.addView(new TipBarView(activity, this).getView());
        videoHolder = new FrameLayout(activity);
        // Hidden until showVideo gets a usable video, so the web view has all the space.
        videoHolder.setVisibility(View.GONE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of the video
        // content.
        column.addView(videoHolder, new LinearLayout.LayoutParams(-1, -2));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each entry becomes a script object under its key; a null map adds none.
        if (config.params != null) {
            for (Map.Entry<String, Object> entry : config.params.entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdController.this.listener.onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The timeout is cancelled before the failure check, so it can never fire after
                // the page has finished.
                handler.removeCallbacks(timeout);
                if (loadFailed) {
                    return;
                }
                AdController.this.listener.onPageOpen(SystemClock.elapsedRealtime() - loadStart);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error ends this load: the timeout is cancelled and the finish that follows is
                // suppressed.
                handler.removeCallbacks(timeout);
                loadFailed = true;
                AdController.this.listener.onError(errorCode, description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets WebView load web urls itself; other urls go to onOpen, and
                // a true result there stops WebView from loading them.
                return !isWebUrl(url) && AdController.this.listener.onOpen(url);
            }
        });
        // Height 0 with weight 1 lets the web view fill whatever the tip bar and video leave.
        column.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(column, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Loads a page, or runs a script given as a javascript: url, in the web view.
     */
    public void loadUrl(String url) {
        // A javascript: url runs a script in the current page and starts no load, so it leaves the
        // timer and the flag alone.
        if (!url.startsWith("javascript:")) {
            loadStart = SystemClock.elapsedRealtime();
            loadFailed = false;
            // Any pending timeout is dropped, so a new load gets a fresh 15-second window.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, PAGE_TIMEOUT);
        }
        webView.loadUrl(url);
    }

    /**
     * Opens a web url in the page; other urls are left to the caller.
     */
    public boolean openUrl(String url) {
        // A url that is not http or https returns false, so the caller can handle it another way.
        if (!isWebUrl(url)) {
            return false;
        }
        loadUrl(url);
        return true;
    }

    public void showVideo(AdItemData adItemData, String videoUrl) {
        // A null item or an empty url leaves the holder hidden and does nothing.
        if (adItemData == null || videoUrl == null || videoUrl.isEmpty()) {
            return;
        }
        videoHolder.setVisibility(View.VISIBLE);
        // The video view is created once and reused; later calls start it again with the new ad.
        if (videoView == null) {
            videoView = new ImageAdView(activity, activity, videoHolder);
        }
        videoView.startAd(adItemData, videoUrl);
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopAd();
        }
    }

    public void updateLayout() {
        root.requestLayout();
    }

    public void setVisibilityListener(VisibilityFrameLayout.VisibilityListener visibilityListener) {
        root.setListener(visibilityListener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; false lets the activity handle back when
        // there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Unlike destroy, this keeps the web view usable; after the history is cleared, back is no
     * longer taken by the page.
     */
    public void reset() {
        stop();
        handler.removeCallbacks(timeout);
        webView.clearHistory();
    }

    public void detach() {
        // Removes the root only from a ViewGroup parent; with no parent, nothing happens.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    public void destroy() {
        stop();
        handler.removeCallbacks(timeout);
        // The web view cannot be used after this, so the video and timeout are stopped before it.
        webView.destroy();
    }

    @Override
    public void onTipBarClick() {
        listener.onClose();
    }
}

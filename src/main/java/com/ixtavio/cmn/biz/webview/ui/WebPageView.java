/*
 * Builds a full-screen page in one RelativeLayout, returned by getView, that hosts a WebView, a
 * thin progress strip, a hidden title bar and an error screen with a reload button. The
 * constructor wires everything in one pass. It lays out the views, configures WebSettings,
 * installs a chrome client that drives the progress strip and storage quotas, and installs a view
 * client that routes links, toggles the error screen and asks about SSL errors. It then registers
 * the configured JavaScript objects. The view client and the reload button share hasLoadError and
 * currentUrl: a load error shows the error screen, the reload button calls loadUrl(currentUrl)
 * again, and onPageFinished swaps back to the web content only when no error was flagged since
 * onPageStarted. Callers construct it, attach getView, call loadUrl, and call destroyWebView when
 * done, after which loadUrl does nothing.
 */
package com.ixtavio.cmn.biz.webview.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.biz.webview.WebViewConfig;
import com.ixtavio.cmn.biz.webview.callback.WebViewInterceptor;
import com.ixtavio.cmn.biz.web.core.ui.util.TitleBarHelper;
import com.ixtavio.cmn.reflect.field.ReflectUtils;

import java.util.Iterator;
import java.util.Map;

public final class WebPageView {
    /**
     * Every text the outer class shows or logs is stored here as XOR-encoded chars. Each use
     * passes a [start, end) index range and a key to the static decode at the bottom, so the
     * ranges in the calls must match this table's layout.
     */
    private static short[] ENCODED = {8867, 8851, 8879, 8865, 8866, 8851, 8889, 8869, 8851, 8891, 8873, 8878, 8851, 8888,
            8869, 8888, 8864, 8873, 8851, 8878, 8877, 8894, 8851, 8878, 8875, 8930, 8949, 8930, 8892, 8866, 8875, 685,
            669, 673, 687, 684, 669, 695, 683, 669, 693, 679, 672, 669, 673, 686, 685, 689, 679, 669, 672, 684, 748,
            690, 684, 677, 355, 370, 289, 291, 375, 377, 373, -30499, 20951, 9866, 9914, 9862, 9864, 9867, 9914, 9872,
            9868, 9914, 9874, 9856, 9863, 9914, 9856, 9879, 9879, 9914, 9873, 9860, 9858, 9914, 9868, 9864, 9858, 9931,
            9877, 9867, 9858, 23718, 23851, 23990, 31790, -8965, -22528, 29120, 17991, 5784, 5850, 5849, 5850, 5849,
            5850, 5849, 2478, 2462, 2466, 2476, 2479, 2462, 2484, 2472, 2462, 2486, 2468, 2467, 2462, 2468, 2483, 2483,
            2462, 2483, 2468, 2471, 2483, 2468, 2482, 2473, 2462, 2479, 2478, 2483, 2476, 2464, 2477, 2462, 2472, 2476,
            2470, 2543, 2481, 2479, 2470, 9395, 9347, 9407, 9393, 9394, 9347, 9385, 9397, 9347, 9387, 9401, 9406, 9347,
            9401, 9390, 9390, 9347, 9390, 9401, 9402, 9390, 9401, 9391, 9396, 9347, 9388, 9390, 9401, 9391, 9391, 9347,
            9397, 9393, 9403, 9458, 9388, 9394, 9403, 16520, 30479, 2141, 2125, 2120, 2079, 2075, 2119, 2075, 4006,
            3972, 4005, 4007, 4018, 3970, 4005, 4015, 4014, 4031, 4014, 4025, 4006, 4002, 4005, 4010, 4031, 4014, 2980,
            2996, 2996, 3044, 3044, 3006, 3044, 9119, 9183, 9178, 9183, 9178, 9183, 9178, 2262, 2259, 2246, 2259, 2256,
            2259, 2241, 2263, 1926, 1924, 1926, 1933, 1920, 8390, 8390, 8409, -21676, 28403, -17895, -21676, -19060,
            -21638, -8295, 18106, 29875, 24178, 24184, -8310, 32120, 32114, 30238, 18496, 1616, 1634, 1637, 1616, 1646,
            1635, 1632, 1634, 1651, 1614, 1642, 1655, 1643, 4423, 4469, 4466, 4423, 4473, 4468, 4471, 4469, 4452, 4441,
            4477, 4448, 4476, 3757, 3752, 3752, 3718, 3757, 3770, 3757, 3775, 3759, 3774, 3749, 3772, 3768, 3717, 3746,
            3768, 3753, 3774, 3754, 3757, 3759, 3753, 3820, 3750, 3775, 3714, 3757, 3745, 3753, 3825, 5966, 5901, 5888,
            5896, 5895, 5889, 5910, 5983, 597, 615, 608, 597, 619, 614, 613, 615, 630, 587, 623, 626, 622, 9157, 9162,
            9152, 9174, 9163, 9165, 9152, 9098, 9165, 9162, 9168, 9153, 9162, 9168, 9098, 9157, 9159, 9168, 9165, 9163,
            9162, 9098, 9202, 9197, 9185, 9203, 9417, 9414, 9420, 9434, 9415, 9409, 9420, 9350, 9409, 9414, 9436, 9421,
            9414, 9436, 9350, 9419, 9417, 9436, 9421, 9423, 9415, 9434, 9425, 9350, 9450, 9466, 9447, 9471, 9467, 9449,
            9450, 9444, 9453, 4406, 4356, 4355, 4406, 4360, 4357, 4358, 4356, 4373, 4392, 4364, 4369, 4365, 6675, 6689,
            6694, 6675, 6701, 6688, 6691, 6689, 6704, 6669, 6697, 6708, 6696, 5466, 5457, 5468, 5466, 5458, 5493, 5464,
            5452, 5463, 5466, 5457, 5496, 5449, 5449, 5401, 5452, 5451, 5461, 5380, 8821, 8814, 8823, 8823, 4016, 4007,
            4017, 4023, 4014, 4022, 4095};
    private Context context;
    private boolean titleVisible = true;
    private RelativeLayout errorLayout = null;
    private TextView titleView = null;
    private ProgressBar progressBar = null;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to decide
     * whether to swap the error screen back out.
     */
    private boolean hasLoadError = false;
    private Map<String, Object> jsInterfaces = null;
    private RelativeLayout rootLayout = null;
    private RelativeLayout webContainer = null;
    private WebView webView = null;
    private WebViewInterceptor config = null;
    /**
     * The last non-empty URL passed to loadUrl; the reload button on the error screen loads it
     * again.
     */
    private String currentUrl = null;

    /**
     * Expects a non-null config; its jsObjects map may be null or empty, in which case no
     * JavaScript objects are registered.
     */
    public WebPageView(final Context ctx, WebViewConfig paramWebViewConfig) {
        this.context = ctx;
        this.jsInterfaces = paramWebViewConfig.jsObjects;
        this.config = paramWebViewConfig.interceptor;
        // Forces the title bar off regardless of the field's initial true, so the check below
        // hides titleLayout; the web container, error screen and progress strip are still laid out
        // BELOW it.
        titleVisible = false;
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setFitsSystemWindows(true);
        final LinearLayout titleLayout = new LinearLayout(context);
        // Ids 1, 2 and 3 serve as anchors for RelativeLayout BELOW rules inside this layout, so
        // they must stay distinct among siblings.
        titleLayout.setId(1);
        titleLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 43.33f)));
        TitleBarHelper.applyBackground(titleLayout, AssetImageLoader.loadDrawable(context, decode(0, 31, 8908)));
        titleView = new TextView(context);
        final Drawable backIcon = AssetImageLoader.loadDrawable(context, decode(31, 56, 706));
        // setCompoundDrawables draws with the drawable's current bounds, so without this 26 by 24
        // dp box the back icon would not appear.
        backIcon.setBounds(0, 0, DisplayUtils.dipToPx(context, 26f), DisplayUtils.dipToPx(context, 24f));
        titleView.setCompoundDrawables(backIcon, null, null, null);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        titleView.setTextColor(Color.parseColor(decode(56, 63, 320)));
        titleView.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 2f));
        titleView.setText(decode(63, 65, 1801));
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dipToPx(context, 43.33f)));
        rootLayout.addView(titleLayout);
        if (!titleVisible) {
            titleLayout.setVisibility(View.GONE);
        }
        webContainer = new RelativeLayout(context);
        webView = new WebView(context);
        webContainer.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        rootLayout.addView(webContainer, webLayoutParams);
        errorLayout = new RelativeLayout(context);
        // Starts hidden; onReceivedError shows it and hides webContainer, and onPageFinished
        // reverses that when the page loaded without error.
        errorLayout.setVisibility(View.GONE);
        errorLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(context);
        imageView.setId(2);
        imageView.setImageDrawable(AssetImageLoader.loadDrawable(context, decode(65, 93, 9957)));
        final RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 39.33f),
                DisplayUtils.dipToPx(context, 40f));
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorLayout.addView(imageView, imgLayoutParams);
        final TextView errorMsg = new TextView(context);
        errorMsg.setId(3);
        errorMsg.setText(decode(93, 101, 9207));
        errorMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        errorMsg.setTextColor(Color.parseColor(decode(101, 108, 5819)));
        final RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        errorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorLayoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
        errorLayoutParams.topMargin = DisplayUtils.dipToPx(context, 15f);
        errorLayout.addView(errorMsg, errorLayoutParams);
        final PressableTextView reloadButton = new PressableTextView(context, decode(108, 147, 2497),
                decode(147, 185, 9436));
        reloadButton.setGravity(Gravity.CENTER);
        reloadButton.setText(decode(185, 187, 4799));
        reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        reloadButton.setTextColor(Color.parseColor(decode(187, 194, 2174)));
        final RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 52.67f),
                DisplayUtils.dipToPx(context, 23.33f));
        reloadParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        reloadParams.addRule(RelativeLayout.BELOW, errorMsg.getId());
        reloadParams.topMargin = DisplayUtils.dipToPx(context, 37.67f);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the last URL. If none was ever loaded, currentUrl is null and loadUrl
                // ignores it. The error screen stays up until onPageFinished runs with no new
                // error.
                loadUrl(currentUrl);
            }
        });
        errorLayout.addView(reloadButton, reloadParams);
        final RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        rootLayout.addView(errorLayout, linearLayoutParams);
        progressBar = new ProgressBar(context);
        ReflectUtils reflectUtils = new ReflectUtils(progressBar.getClass());
        // Reflectively sets a field of the ProgressBar's runtime class, looked up by a decoded
        // name, to false before the bar is switched to determinate mode.
        reflectUtils.setFieldValue(reflectUtils.getField(decode(194, 212, 4043)), progressBar, Boolean.FALSE);
        progressBar.setIndeterminate(false);
        // The ClipDrawable reveals its color from the left in proportion to the bar's level, so
        // the filled part grows with the 0 to 100 progress set in onProgressChanged.
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor(decode(212, 219, 2951))), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        progressBar.setBackgroundColor(Color.parseColor(decode(219, 226, 9148)));
        final RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(context, 1.33f));
        progressBarLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        // Added after webContainer, so this 1.33 dp strip is drawn on top of the web content just
        // below the title bar.
        rootLayout.addView(progressBar, progressBarLayoutParams);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setDatabaseEnabled(true);
        // getDir with MODE_PRIVATE returns a directory inside the app's private data area,
        // creating it if needed; the database and app-cache paths both live in such directories.
        localWebSettings.setDatabasePath(context.getApplicationContext().getDir(decode(226, 234, 2226), Context.MODE_PRIVATE).getPath());
        final String cacheDirPath = context.getApplicationContext().getDir(decode(234, 239, 2021), Context.MODE_PRIVATE).getPath();
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setAppCachePath(cacheDirPath);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Caps the app cache at 8 * 1024 * 1024 = 8,388,608 bytes; onReachedMaxAppCacheSize can
        // raise the quota later.
        localWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setSavePassword(false);
        localWebSettings.setAllowFileAccess(false);
        // The two file-URL settings exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            localWebSettings.setAllowFileAccessFromFileURLs(false);
            localWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Third-party cookie and mixed-content settings exist only from API 21. Mixed content is
        // set to compatibility mode rather than always allowed or always blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The chrome client updates the progress strip and grants storage quota requests; its
        // other callbacks log and defer to the superclass.
        webView.setWebChromeClient(new WebChromeClient() {
            // This client's own XOR table for its log text. The unqualified decode calls inside
            // this anonymous class read it, not the outer ENCODED.
            private final short[] encoded = {-7400, -7382, -7379, -7400, -7386, -7381, -7384, -7382, -7365, -7418, -7390,
                    -7361, -7389, -6197, -6201, -6202, -6181, -6201, -6204, -6195, -6171, -6195, -6181, -6181, -6199,
                    -6193, -6195, -6254, -6204, -6207, -6202, -6195, -6251, -2814, -2786, -2812, -2813, -2814, -2796,
                    -2760, -2795, -2740, -8224, -8216, -8194, -8194, -8212, -8214, -8216, -8272, 31811, 31857, 31862,
                    31811, 31869, 31856, 31859, 31857, 31840, 31837, 31865, 31844, 31864, 28083, 28082, 28057, 28068,
                    28095, 28089, 28089, 28088, 28089, 28088, 28056, 28093, 28072, 28093, 28094, 28093, 28079, 28089,
                    28045, 28073, 28083, 28072, 28093, 28129, 28073, 28078, 28080, 28134, 13670, 13652, 13651, 13670,
                    13656, 13653, 13654, 13652, 13637, 13688, 13660, 13633, 13661, 15773, 15772, 15778, 15744, 15773,
                    15765, 15744, 15767, 15745, 15745, 15793, 15770, 15763, 15772, 15765, 15767, 15766, 15816, 15772,
                    15767, 15749, 15778, 15744, 15773, 15765, 15744, 15767, 15745, 15745, 15823, 7119, 7165, 7162, 7119,
                    7153, 7164, 7167, 7165, 7148, 7121, 7157, 7144, 7156, 9176, 9177, 9189, 9170, 9174, 9172, 9183,
                    9170, 9171, 9210, 9174, 9167, 9206, 9159, 9159, 9204, 9174, 9172, 9183, 9170, 9188, 9182, 9165,
                    9170, 8292, 8278, 8273, 8292, 8282, 8279, 8276, 8278, 8263, 8314, 8286, 8259, 8287, 12862, 12863,
                    12803, 12852, 12850, 12852, 12856, 12839, 12852, 12853, 12805, 12856, 12837, 12861, 12852, 12908,
                    12837, 12856, 12837, 12861, 12852, 12907};

            /**
             * JS运行时的出错信息
             */
            @Override
            public boolean onConsoleMessage(ConsoleMessage localConsoleMessage) {
                // Logs the console message's line number, source id and text; the boolean result
                // comes from the superclass.
                LoganLogger
                        .debug(decode(0, 13, -7345), decode(13, 33, -6232) + localConsoleMessage.lineNumber() +
                                decode(33, 42, -2703) + localConsoleMessage.sourceId() + decode(42, 50, -8307) + localConsoleMessage.message());
                return super.onConsoleMessage(localConsoleMessage);
            }

            /**
             * Application Cache 超过最大限制时，将容量提高为申请空间的两倍
             */
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater updater) {
                LoganLogger.debug(decode(134, 147, 7064), decode(147, 171, 9143));
                // For example, a requiredStorage of 3,000,000 bytes sets the quota to 6,000,000,
                // whatever the old quota was.
                updater.updateQuota(requiredStorage * 2);
            }

            /**
             * 获取网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String paramWebViewTitle) {
                LoganLogger.debug(decode(171, 184, 8243), decode(184, 206, 12881) + paramWebViewTitle);
                super.onReceivedTitle(view, paramWebViewTitle);
            }

            /**
             * 回调函数，来提供当前的进度值newProgress
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoganLogger.debug(decode(91, 104, 13617), decode(104, 134, 15858) + newProgress);
                // At 100 or more the strip is hidden. Any lower value shows it again, so each new
                // load brings it back as soon as progress is reported.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100 && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 超过数据配额,允许开发人员添加额外的数据空间。
             * url: 数据库存的安全存储网页URL
             * databaseIdentifier: unique identifier for the database being referenced
             * currentQuota: 数据库当前的大小
             * estimatedSize: 数据库内容的预计大小
             * totalUsedQuota: 表明当前在存储上的有所有应用程序数据库大小
             * quotaUpdater: 只需定义一个新的配额来回应这种请求
             */
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                    long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                LoganLogger.debug(decode(50, 63, 31764), decode(63, 91, 28124) + url);
                // The new quota is twice the estimated size regardless of currentQuota, e.g. an
                // estimate of 5,000,000 bytes yields 10,000,000.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            // Each char is the table entry at start + index XORed with key; e.g. decode(0, 13,
            // -7345) builds 13 chars from entries 0 to 12 of this client's table.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        // The view client decides which links stay inside, swaps the error screen in and out, and
        // asks the user about SSL errors.
        webView.setWebViewClient(new WebViewClient() {
            // A separate table for this client, read by its own decode below; the same index
            // ranges mean different text here than in the chrome client or the outer class.
            private final short[] encoded = {12792, 12746, 12749, 12792, 12742, 12747, 12744, 12746, 12763, 12774, 12738,
                    12767, 12739, 2266, 2267, 2277, 2260, 2258, 2256, 2291, 2268, 2267, 2268, 2246, 2269, 2256, 2257,
                    2191, 2240, 2247, 2265, 2184, 13026, 13049, 13024, 13024, -16054, -16008, -16001, -16054, -16012,
                    -16007, -16006, -16008, -16023, -16044, -16016, -16019, -16015, -8649, -8650, -8696, -8647, -8641,
                    -8643, -8693, -8660, -8647, -8662, -8660, -8643, -8644, -8606, -8659, -8662, -8652, -8603, -12756,
                    -12745, -12754, -12754, -2966, -2984, -2977, -2966, -2988, -2983, -2982, -2984, -2999, -2956, -2992,
                    -2995, -2991, -1969, -1970, -1934, -1979, -1981, -1979, -1975, -1962, -1979, -1980, -1947, -1966,
                    -1966, -1969, -1966, -2022, -1979, -1966, -1966, -1969, -1966, -1949, -1969, -1980, -1979, -2019,
                    -663, -735, -736, -714, -730, -713, -724, -715, -719, -724, -726, -725, -648, -6531, -6554, -6529,
                    -6529, -6048, -6102, -6099, -6107, -6112, -6107, -6110, -6101, -6119, -6082, -6112, -6031, -2578,
                    -2571, -2580, -2580, -24626, -24580, -24581, -24626, -24592, -24579, -24578, -24580, -24595, -24624,
                    -24588, -24599, -24587, -29344, -29343, -29347, -29334, -29332, -29334, -29338, -29319, -29334,
                    -29333, -29348, -29316, -29341, -29366, -29315, -29315, -29344, -29315, -29387, -29334, -29315,
                    -29315, -29344, -29315, -29390, -26203, -26178, -26201, -26201, 20329, 20315, 20316, 20329, 20311,
                    20314, 20313, 20315, 20298, 20343, 20307, 20302, 20306, 20467, 20466, 20425, 20466, 20468, 20477,
                    20466, 20472, 20464, 20473, 20472, 20439, 20473, 20453, 20441, 20458, 20473, 20466, 20456, 20390,
                    20473, 20458, 20473, 20466, 20456, 20385, 23410, 23401, 23408, 23408, 685, 671, 664, 685, 659, 670,
                    669, 671, 654, 691, 663, 650, 662, 2769, 2762, 2765, 2775, 2766, 2758, 2797, 2772, 2759, 2768, 2768,
                    2763, 2758, 2759, 2807, 2768, 2766, 2798, 2765, 2755, 2758, 2763, 2764, 2757, 2712, 2775, 2768,
                    2766, 2719, 7696, 7691, 7698, 7698, 6597, 6617, 6617, 6621};

            /**
             * 拦截URL,如果需要,则重定向
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramUrl) {
                LoganLogger.debug(decode(228, 241, 762), decode(241, 270, 2722) + (paramUrl != null ? paramUrl : decode(270, 274, 7806)));
                // Empty URLs and those starting with the decoded four-char prefix get the default
                // handling in this WebView. Every other URL goes to openExternal, and true is
                // returned so the WebView does not load it, even when no app could take it.
                if (StringUtils.isEmpty(paramUrl) || paramUrl.startsWith(decode(274, 278, 6573))) {
                    return super.shouldOverrideUrlLoading(paramWebView, paramUrl);
                } else {
                    openExternal(paramUrl);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView paramWebView, int errorCode, String description, String failingUrl) {
                LoganLogger.warn(decode(71, 84, -3011),
                        decode(84, 110, -2016) + errorCode + decode(110, 123, -699) + (description == null ? decode(123, 127, -6637) : description)
                                + decode(127, 139, -6068) + (failingUrl == null ? decode(139, 143, -2688) : failingUrl));
                // The flag stops onPageFinished, which still runs after this error, from switching
                // back to the failed page.
                hasLoadError = true;
                webContainer.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView paramWebView, SslErrorHandler handler, SslError paramSslError) {
                LoganLogger.warn(decode(143, 156, -24679), decode(156, 181, -29425) + (paramSslError != null ? paramSslError.toString() : decode(181, 185, -26165)));
                // With no handler nothing is shown; otherwise the user is asked to choose one of
                // the two buttons.
                if (handler != null) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Qualified with WebPageView because an unqualified decode here would
                        // resolve to this client's own table and ranges.
                        builder.setMessage(WebPageView.decode(239, 254, 8341));
                        // The positive button hands the handler to SslProceedListener, which calls
                        // proceed; the negative button hands it to SslCancelListener.
                        builder.setPositiveButton(WebPageView.decode(254, 256, 927), new SslProceedListener(WebPageView.this, handler));
                        builder.setNegativeButton(WebPageView.decode(256, 258, 9672), new SslCancelListener(WebPageView.this, handler));
                        AlertDialog alertDialog = builder.create();
                        // Back presses and outside touches do not dismiss the dialog, so the user
                        // has to answer through a button.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } catch (Exception ex) {
                        LoganLogger.warn(WebPageView.decode(258, 271, 1543), "", ex);
                        // If the dialog cannot be built or shown, the load is cancelled so the
                        // handler is not left without an answer.
                        handler.cancel();
                    }
                }

            }

            @Override
            public void onUnhandledKeyEvent(WebView paramWebView, KeyEvent paramKeyEvent) {
                LoganLogger
                        .warn(decode(185, 198, 20286), decode(198, 224, 20380) + (paramKeyEvent != null ? paramKeyEvent.toString() : decode(224, 228, 23324)));
                super.onUnhandledKeyEvent(paramWebView, paramKeyEvent);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoganLogger.debug(decode(36, 49, -16099), decode(49, 67, -8616) + (url == null ? decode(67, 71, -12734) : url));
                // Cleared at each start so an error from an earlier load does not keep the error
                // screen up for this one.
                hasLoadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoganLogger.debug(decode(0, 13, 12719), decode(13, 32, 2229) + (url == null ? decode(32, 36, 12940) : url));
                // Only a load with no error since onPageStarted swaps the web content back in;
                // otherwise the error screen set by onReceivedError stays.
                if (!hasLoadError) {
                    webContainer.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        // Registered after both clients are set and before a caller can reach loadUrl, so the
        // first page loaded can see these objects.
        addJsInterfaces();
        webView.requestFocusFromTouch();
        webView.requestFocus();
    }

    /**
     * Registers each map entry as a JavaScript object under its key, skipping entries with an
     * empty key or a null value. Any exception, such as a non-String key failing the cast, ends
     * the loop, and entries not yet reached stay unregistered.
     */
    private void addJsInterfaces() {
        if (jsInterfaces != null && jsInterfaces.size() > 0) {
            try {
                Iterator iter = jsInterfaces.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    Object obj = entry.getValue();
                    if (!StringUtils.isEmpty(key) && obj != null) {
                        LoganLogger.debug(decode(271, 284, 4368), decode(284, 314, 3788) + key + decode(314, 322, 5986) + obj);
                        webView.addJavascriptInterface(obj, key);
                    }

                }
            } catch (Exception e) {
                LoganLogger.warn(decode(322, 335, 514), "", e);
                return;
            }
        }
    }

    public final void loadUrl(String url) {
        // Does nothing after destroyWebView or for an empty URL; currentUrl changes only when a
        // load is started.
        if (webView != null && !StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
            currentUrl = url;
        }
    }

    /**
     * Detaches the WebView from its container before stopping and destroying it. webView is then
     * null, so later loadUrl calls are ignored and a second call here does nothing.
     */
    public final void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webContainer.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            // Passing true also deletes the disk cache files, not only the in-memory cache.
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returns true only when an activity resolves the intent and startActivity does not throw. An
     * empty URL, no matching activity or any exception yields false, and the outcome is logged in
     * every case.
     */
    public final boolean openExternal(String url) {
        boolean bool = false;
        if (!StringUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(decode(335, 361, 9124), Uri.parse(url));
                intent.addCategory(decode(361, 394, 9384));
                // Clearing component and selector leaves the target app to the system's normal
                // resolution by action, category and data.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                // NEW_TASK is needed because context need not be an Activity, and starting an
                // activity from another kind of context without it throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (PackageHelper.canResolveActivity(context, intent)) {
                    context.startActivity(intent);
                    bool = true;
                } else {
                    bool = false;
                }
            } catch (Exception localException) {
                LoganLogger.warn(decode(394, 407, 4449), "", localException);
            }
        }
        LoganLogger.debug(decode(407, 420, 6724), decode(420, 439, 5433) + (url == null ? decode(439, 443, 8731) : url) + decode(443, 450, 4034) + bool);
        return bool;
    }

    /**
     * The root holds every view built in the constructor; the caller attaches it to its own
     * hierarchy.
     */
    public final View getView() {
        return rootLayout;
    }

    /**
     * 字符串以异或方式编码存放，按区间和密钥解码
     */
    private static String decode(int start, int end, int key) {
        // Builds end - start chars, each an ENCODED entry XORed with key; e.g. decode(254, 256,
        // 927) gives a 2-char string from entries 254 and 255. Ranges must lie inside ENCODED or
        // the loop throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Builds an in-app browser screen entirely in code, as children of one RelativeLayout that
 * getRootLayout returns. The children are a title bar with a back label, a container holding a
 * WebView, an error panel with a retry button, and a thin progress bar. The constructor lays out
 * the views, then initViews wires the back label, settings, chrome and page clients, and
 * JavaScript bridges onto the current WebView. The page callbacks share the loadFailed flag and
 * currentUrl to switch between the web container and the error panel, and retry reloads the last
 * URL. rebuild swaps in a fresh WebView at the same child position, and release tears everything
 * down. Links not kept in the WebView are handed to other apps through an intent.
 */
package com.ixtavio.cmn.biz.web.core.ui;

import android.app.Activity;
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
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.biz.web.cache.core.WebCacheManager;
import com.ixtavio.cmn.biz.web.core.api.WebPageConfig;
import com.ixtavio.cmn.biz.web.core.api.callback.CloseListener;
import com.ixtavio.cmn.biz.web.core.api.callback.ExternalHandler;
import com.ixtavio.cmn.biz.web.core.ui.util.TitleBarHelper;
import com.ixtavio.cmn.reflect.field.ReflectUtils;
import com.ixtavio.cmn.biz.webview.ui.PressableTextView;

import java.util.Map;

public final class WebPageView {
    /**
     * Table of character codes, read only through decode. A (start, end, key) triple selects one
     * slice and turns it into a string used as an asset name, colour, label, directory name or log
     * text. Inserting or removing entries shifts every later index that callers pass. The two
     * anonymous clients below keep their own tables, and they reach this one only through
     * WebPageView.decode.
     */
    private static short[] DATA = {1987, 2035, 1999, 1985, 1986, 2035, 1998, 1989, 2006, 2035, 2009, 1989, 2035, 2011,
            1993, 1998, 2035, 2008, 1989, 2008, 1984, 1993, 2035, 1998, 1997, 2014, 2035, 1998, 1995, 1922, 1941, 1922,
            2012, 1986, 1995, 4660, 4689, 4642, 4690, 4690, 4690, 4690, 4690, 4690, 4593, 4545, 4605, 4595, 4592, 4545,
            4604, 4599, 4580, 4545, 4587, 4599, 4545, 4585, 4603, 4604, 4545, 4605, 4594, 4593, 4589, 4603, 4545, 4604,
            4592, 4528, 4590, 4592, 4601, 569, 552, 635, 633, 557, 547, 559, -25246, 17512, 1621, 1637, 1625, 1623,
            1620, 1637, 1624, 1619, 1600, 1637, 1615, 1619, 1637, 1613, 1631, 1624, 1637, 1631, 1608, 1608, 1637, 1614,
            1627, 1629, 1637, 1619, 1623, 1629, 1556, 1610, 1620, 1629, 28670, 28275, 28398, 20342, -4189, -25768,
            17048, 29983, 9304, 9242, 9241, 9242, 9241, 9242, 9241, 8441, 8393, 8437, 8443, 8440, 8393, 8436, 8447,
            8428, 8393, 8419, 8447, 8393, 8417, 8435, 8436, 8393, 8435, 8420, 8420, 8393, 8420, 8435, 8432, 8420, 8435,
            8421, 8446, 8393, 8440, 8441, 8420, 8443, 8439, 8442, 8393, 8447, 8443, 8433, 8376, 8422, 8440, 8433, 8806,
            8790, 8810, 8804, 8807, 8790, 8811, 8800, 8819, 8790, 8828, 8800, 8790, 8830, 8812, 8811, 8790, 8812, 8827,
            8827, 8790, 8827, 8812, 8815, 8827, 8812, 8826, 8801, 8790, 8825, 8827, 8812, 8826, 8826, 8790, 8800, 8804,
            8814, 8743, 8825, 8807, 8814, 17391, 29800, 2029, 2045, 2040, 1967, 1963, 2039, 1963, 8515, 8545, 8512,
            8514, 8535, 8551, 8512, 8522, 8523, 8538, 8523, 8540, 8515, 8519, 8512, 8527, 8538, 8523, 5550, 5566, 5566,
            5614, 5614, 5556, 5614, 10076, 10012, 10009, 10012, 10009, 10012, 10009, 4715, 4715, 4724, -26119, 23646,
            -30540, -26119, -30943, -26153, -4812, 29719, 17950, 27871, 27861, -4825, 26532, 26542, 23029, 26539, 3472,
            3490, 3493, 3472, 3502, 3491, 3488, 3490, 3507, 3470, 3498, 3511, 3499, 8635, 8628, 8638, 8616, 8629, 8627,
            8638, 8692, 8627, 8628, 8622, 8639, 8628, 8622, 8692, 8635, 8633, 8622, 8627, 8629, 8628, 8692, 8588, 8595,
            8607, 8589, 2928, 2943, 2933, 2915, 2942, 2936, 2933, 2879, 2936, 2943, 2917, 2932, 2943, 2917, 2879, 2930,
            2928, 2917, 2932, 2934, 2942, 2915, 2920, 2879, 2899, 2883, 2910, 2886, 2882, 2896, 2899, 2909, 2900, 3909,
            3959, 3952, 3909, 3963, 3958, 3957, 3959, 3942, 3931, 3967, 3938, 3966, 7738, 7688, 7695, 7738, 7684, 7689,
            7690, 7688, 7705, 7716, 7680, 7709, 7681, 3095, 3100, 3089, 3095, 3103, 3128, 3093, 3073, 3098, 3095, 3100,
            3125, 3076, 3076, 3156, 3073, 3078, 3096, 3145, 9082, 9057, 9080, 9080, 323, 340, 322, 324, 349, 325, 268,
            8196, 8246, 8241, 8196, 8250, 8247, 8244, 8246, 8231, 8218, 8254, 8227, 8255, 4700, 4697, 4697, 4727, 4700,
            4683, 4700, 4686, 4702, 4687, 4692, 4685, 4681, 4724, 4691, 4681, 4696, 4687, 4699, 4700, 4702, 4696, 4637,
            4695, 4686, 4723, 4700, 4688, 4696, 4608, 4556, 4495, 4482, 4490, 4485, 4483, 4500, 4573, 6986, 7032, 7039,
            6986, 7028, 7033, 7034, 7032, 7017, 6996, 7024, 7021, 7025, 4843, 4846, 4859, 4846, 4845, 4846, 4860, 4842,
            6941, 6943, 6941, 6934, 6939, 3899, 3849, 3854, 3899, 3845, 3848, 3851, 3849, 3864, 3877, 3841, 3868, 3840,
            8557, 8546, 8545, 8573, 8555, 8537, 8555, 8556, 8536, 8551, 8555, 8569, 6663, 6709, 6706, 6663, 6713, 6708,
            6711, 6709, 6692, 6681, 6717, 6688, 6716, 6682, 6677, 6678, 6666, 6684, 6702, 6684, 6683, 6703, 6672, 6684,
            6670, 6786, 6832, 6839, 6786, 6844, 6833, 6834, 6832, 6817, 6812, 6840, 6821, 6841, 8075, 8092, 8112, 8087,
            8080, 8077, 8110, 8092, 8091, 8111, 8080, 8092, 8078};
    private Context context;
    /**
     * Name-to-object map of JavaScript bridges that initViews adds to every WebView it wires; null
     * or empty means none are added.
     */
    private Map<String, Object> jsInterfaces;
    /**
     * Package-private so the SSL dialog listeners in this package can close the page; it may be
     * null, and every caller shown checks it before use.
     */
    CloseListener closeListener;
    private RelativeLayout rootLayout;
    private RelativeLayout webContainer;
    private WebView webView;
    /**
     * Panel shown instead of webContainer after a load error; isErrorShowing reports its
     * visibility.
     */
    private RelativeLayout errorView = null;
    private TextView backTextView = null;
    private ProgressBar progressBar = null;
    /**
     * Last URL actually passed to WebView.loadUrl, which the retry button reloads; it stays null
     * until a non-empty URL has been loaded.
     */
    private String currentUrl;
    private ExternalHandler externalHandler;
    private boolean showTitleBar;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished can tell whether the
     * load that just ended failed.
     */
    private boolean loadFailed = false;

    /**
     * Copies the callbacks from config, then builds the children of rootLayout in this order:
     * title bar (id 1), web container, error panel, progress bar. Later siblings draw over earlier
     * ones, so the error panel and progress bar sit above the WebView. It ends with initViews,
     * which needs webView and backTextView to exist already.
     */
    public WebPageView(Context context, WebPageConfig config) {
        this.context = context;
        this.jsInterfaces = config.jsInterfaces;
        this.closeListener = config.closeListener;
        this.externalHandler = config.externalHandler;
        this.showTitleBar = config.showTitleBar;
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        
        rootLayout.setFitsSystemWindows(true); // 控制内容位于状态栏下方

        // 构建标题栏
        LinearLayout titleLayout = new LinearLayout(context);
        // Id 1 is the anchor that the web container, error panel and progress bar are placed
        // BELOW.
        titleLayout.setId(1);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(context, 43.33f)));
        // Day mode uses an asset drawable as the background; night mode uses a flat parsed colour
        // instead.
        if (!TitleBarHelper.isNightMode(context)) {
            TitleBarHelper.applyBackground(titleLayout,
                    AssetImageLoader.loadDrawable(context, decode(0, 35, 1964)));
        } else {
            titleLayout.setBackgroundColor(Color.parseColor(decode(35, 44, 4631)));
        }
        backTextView = new TextView(context);
        Drawable backDrawable = AssetImageLoader.loadDrawable(context, decode(44, 73, 4510));
        // setCompoundDrawables draws the icon within its current bounds, so the bounds are fixed
        // here at 26 by 24 dp.
        backDrawable.setBounds(0, 0, DisplayUtils.dipToPx(context, 26f), DisplayUtils.dipToPx(context, 24f));
        backTextView.setCompoundDrawables(backDrawable, null, null, null);
        backTextView.setGravity(Gravity.CENTER);
        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        backTextView.setTextColor(Color.parseColor(decode(73, 80, 538))); 
        backTextView.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 2f)); 
        backTextView.setText(decode(80, 82, 4790));
        titleLayout.addView(backTextView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 43.33f)));
        rootLayout.addView(titleLayout);
        
        // When hidden, the bar is still built and added, so id 1 remains a resolvable anchor for
        // the BELOW rules.
        if (!this.showTitleBar) {
            titleLayout.setVisibility(View.GONE);
        }

        // 创建webview
        createWebView();

        // 构建错误提示
        errorView = new RelativeLayout(context);
        // Starts hidden. onReceivedError shows it, and onPageFinished hides it again after a load
        // that ended without an error.
        errorView.setVisibility(View.GONE);
        errorView.setGravity(Gravity.CENTER);

        ImageView errorImageView = new ImageView(context);
        // Ids 2 and 3 chain the panel vertically: the description sits below the image, and the
        // retry button sits below the description.
        errorImageView.setId(2);
        errorImageView.setImageDrawable(AssetImageLoader.loadDrawable(context, decode(82, 114, 1594)));
        RelativeLayout.LayoutParams errorImageViewParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 39.33f), DisplayUtils.dipToPx(context, 40f));
        errorImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorView.addView(errorImageView, errorImageViewParams);

        TextView errorDescTv = new TextView(context);
        errorDescTv.setId(3);
        errorDescTv.setText(decode(114, 122, 4271));
        errorDescTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        errorDescTv.setTextColor(Color.parseColor(decode(122, 129, 9339)));
        RelativeLayout.LayoutParams errorDescTvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorDescTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorDescTvParams.addRule(RelativeLayout.BELOW, 2);
        errorDescTvParams.topMargin = DisplayUtils.dipToPx(context, 15f);
        errorView.addView(errorDescTv, errorDescTvParams);

        PressableTextView retryTv = new PressableTextView(context, decode(129, 172, 8342), decode(172, 214, 8713));
        retryTv.setGravity(Gravity.CENTER);
        retryTv.setText(decode(214, 216, 4568));
        retryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        retryTv.setTextColor(Color.parseColor(decode(216, 223, 1998)));
        RelativeLayout.LayoutParams retryParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 52.67f),
                DisplayUtils.dipToPx(context, 23.33f));
        retryParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        retryParams.addRule(RelativeLayout.BELOW, 3);
        retryParams.topMargin = DisplayUtils.dipToPx(context, 37.67f);
        // Retry reloads currentUrl, and loadUrl ignores a null or empty value, so before the first
        // load it does nothing. The reload passes through onPageStarted and onPageFinished, which
        // swap the panels back when it succeeds.
        retryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(currentUrl);
            }
        });
        errorView.addView(retryTv, retryParams);
        RelativeLayout.LayoutParams errorViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The error panel fills the space under the title bar, the same region the web container
        // occupies.
        errorViewParams.addRule(RelativeLayout.BELOW, 1);
        rootLayout.addView(errorView, errorViewParams);

        // 构建进度条
        progressBar = new ProgressBar(context);
        // Writes false into a field looked up by name on the bar's runtime class, then switches
        // the bar to determinate mode so that setProgress values are drawn.
        ReflectUtils reflectUtils = new ReflectUtils(progressBar.getClass());
        reflectUtils.setFieldValue(reflectUtils.getField(decode(223, 241, 8494)), progressBar, Boolean.FALSE);
        progressBar.setIndeterminate(false);
        // A ClipDrawable with LEFT gravity reveals its colour from the left edge in proportion to
        // the progress level, so a load at 40 fills the left 40 percent of the bar.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(Color.parseColor(decode(241, 248, 5517))), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(d);
        progressBar.setBackgroundColor(Color.parseColor(decode(248, 255, 10111)));
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 1.33f));
        // A 1.33 dp strip directly under the title bar, drawn over the top edge of the web
        // content.
        progressBarParams.addRule(RelativeLayout.BELOW, 1);
        rootLayout.addView(progressBar, progressBarParams);

        initViews();
    }

    /**
     * 创建webview
     */
    private void createWebView() {
        // Index -1 appends the container; on the constructor call this places it after the title
        // bar and before the error panel. On rebuild, the old container's index is recorded before
        // removal, so the new one takes the same slot and the error panel and progress bar still
        // draw above it.
        int index = -1;
        if (webContainer != null) {
            index = rootLayout.indexOfChild(webContainer);
            rootLayout.removeView(webContainer);
        }
        webContainer = new RelativeLayout(context);
        webView = new WebView(context);
        webContainer.addView(webView,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.BELOW, 1);
        rootLayout.addView(webContainer, index, containerParams);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // initViews runs for every new WebView and sets the back label's listener again each time,
        // replacing the previous one.
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.close();
                }
            }
        });
        // Settings come first, then the clients, then the JavaScript bridges, all applied to the
        // current webView field. rebuild relies on this reaching the instance that createWebView
        // has just made.
        configureWebSettings();
        setupChromeClient();
        setupWebViewClient();
        injectJavascriptInterfaces();
        // Gives the new WebView focus, including in touch mode, so it receives key input without a
        // first tap.
        webView.requestFocusFromTouch();
        webView.requestFocus();
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 开启javascript支持
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级 
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setDatabaseEnabled(true);//开启 database storage API 功能
        // getDir returns a private directory under the app's data area and creates it if it is
        // missing; the database path and the app cache path use two different directory names.
        String dbPath = context.getApplicationContext().getDir(decode(466, 474, 4751), Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        String cachePath = context.getApplicationContext().getDir(decode(474, 479, 7038), Context.MODE_PRIVATE).getPath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 8 * 1024 * 1024 = 8,388,608 bytes allowed for the application cache.
        webSettings.setAppCacheMaxSize(8*1024*1024);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);

        // Blocks file: URLs and, on API 16 and later, script access from file pages to other files
        // or origins; content: URLs are blocked at the end of the method as well.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Third-party cookie and mixed-content settings exist only from API 21. Compatibility mode
        // lets an HTTPS page load some insecure subresources, following the platform's own rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);// 设置接收第三方cookie
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowContentAccess(false);
    }

    private void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            // Table private to the chrome client. Its decode method shadows WebPageView.decode, so
            // unqualified decode calls inside this client read this table.
            private final short[] data = {-9370, -9388, -9389, -9370, -9384, -9387, -9386, -9388, -9403, -9352, -9380,
                    -9407, -9379, -9372, -9368, -9367, -9356, -9368, -9365, -9374, -9398, -9374, -9356, -9356, -9370,
                    -9376, -9374, -9411, -9365, -9362, -9367, -9374, -9414, -9873, -9869, -9879, -9874, -9873, -9863,
                    -9899, -9864, -9951, -9935, -9927, -9937, -9937, -9923, -9925, -9927, -9887, 26785, 26771, 26772,
                    26785, 26783, 26770, 26769, 26771, 26754, 26815, 26779, 26758, 26778, 28367, 28366, 28389, 28376,
                    28355, 28357, 28357, 28356, 28357, 28356, 28388, 28353, 28372, 28353, 28354, 28353, 28371, 28357,
                    28401, 28373, 28367, 28372, 28353, 28317, 28373, 28370, 28364, 28314, 13355, 13337, 13342, 13355,
                    13333, 13336, 13339, 13337, 13320, 13365, 13329, 13324, 13328, 10006, 10007, 10025, 9995, 10006,
                    10014, 9995, 10012, 9994, 9994, 10042, 10001, 10008, 10007, 10014, 10012, 10013, 10051, 10007,
                    10012, 9998, 10025, 9995, 10006, 10014, 9995, 10012, 9994, 9994, 10052, 9246, 9260, 9259, 9246,
                    9248, 9261, 9262, 9260, 9277, 9216, 9252, 9273, 9253, 8152, 8153, 8165, 8146, 8150, 8148, 8159,
                    8146, 8147, 8186, 8150, 8143, 8182, 8135, 8135, 8180, 8150, 8148, 8159, 8146, 8164, 8158, 8141,
                    8146, 10875, 10825, 10830, 10875, 10821, 10824, 10827, 10825, 10840, 10853, 10817, 10844, 10816,
                    5484, 5485, 5457, 5478, 5472, 5478, 5482, 5493, 5478, 5479, 5463, 5482, 5495, 5487, 5478, 5438,
                    5495, 5482, 5495, 5487, 5478, 5433};

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LoganLogger.debug(decode(91, 104, 13436), decode(104, 134, 10105) + newProgress);
                progressBar.setProgress(newProgress);
                // Progress of 100 or more hides the bar, and any lower value shows it again, so
                // each new load brings the bar back.
                if (newProgress >= 100) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                LoganLogger.debug(decode(171, 184, 10796), decode(184, 206, 5379) + title);
                super.onReceivedTitle(view, title);
            }

            //WebView加载网页资源，接收到网页发送的log信息时会调用该方法。
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Logs the line number, source and text of each console message, then returns the
                // default result.
                LoganLogger.debug(decode(0, 13, -9423), decode(13, 33, -9465) + consoleMessage.lineNumber()
                        + decode(33, 42, -9956) + consoleMessage.sourceId() + decode(42, 50, -9892)
                        + consoleMessage.message());

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                LoganLogger.debug(decode(50, 63, 26870), decode(63, 91, 28320) + url);
                // Grants twice the estimated size; for example, an estimate of 3 MB yields a 6 MB
                // quota. The other quota arguments are not used.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                LoganLogger.debug(decode(134, 147, 9289), decode(147, 171, 8119));
                // Applies the same doubling rule as the database quota, based on spaceNeeded.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            // 解码内置字符串
            private String decode(int start, int end, int key) {
                // Same algorithm as WebPageView.decode: each entry is XORed with key and narrowed
                // to char, giving end - start characters.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (data[start + index] ^ key);
                }
                return new String(chars);
            }
        });

    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Table private to the page client. Its decode reads this table, while
            // WebPageView.decode is named explicitly wherever the outer table is meant.
            private final short[] data = {6737, 6755, 6756, 6737, 6767, 6754, 6753, 6755, 6770, 6735, 6763, 6774, 6762,
                    7710, 7711, 7713, 7696, 7702, 7700, 7735, 7704, 7711, 7704, 7682, 7705, 7700, 7701, 7755, 7684,
                    7683, 7709, 7756, 2817, 2842, 2819, 2819, -9681, -9699, -9702, -9681, -9711, -9700, -9697, -9699,
                    -9716, -9679, -9707, -9720, -9708, -15783, -15784, -15770, -15785, -15791, -15789, -15771, -15806,
                    -15785, -15804, -15806, -15789, -15790, -15860, -15805, -15804, -15782, -15861, -9894, -9919, -9896,
                    -9896, -15313, -15331, -15334, -15313, -15343, -15332, -15329, -15331, -15348, -15311, -15339,
                    -15352, -15340, -15543, -15544, -15500, -15549, -15547, -15549, -15537, -15536, -15549, -15550,
                    -15517, -15532, -15532, -15543, -15532, -15588, -15549, -15532, -15532, -15543, -15532, -15515,
                    -15543, -15550, -15549, -15589, -4055, -3999, -4000, -3978, -3994, -3977, -3988, -3979, -3983,
                    -3988, -3990, -3989, -4040, -1462, -1455, -1464, -1464, -5955, -5897, -5904, -5896, -5891, -5896,
                    -5889, -5898, -5948, -5917, -5891, -5972, -15681, -15708, -15683, -15683, -28178, -28196, -28197,
                    -28178, -28208, -28195, -28194, -28196, -28211, -28176, -28204, -28215, -28203, -29481, -29482,
                    -29462, -29475, -29477, -29475, -29487, -29490, -29475, -29476, -29461, -29493, -29484, -29443,
                    -29494, -29494, -29481, -29494, -29566, -29475, -29494, -29494, -29481, -29494, -29563, -31295,
                    -31270, -31293, -31293, 17900, 17886, 17881, 17900, 17874, 17887, 17884, 17886, 17871, 17906, 17878,
                    17867, 17879, 19230, 19231, 19236, 19231, 19225, 19216, 19231, 19221, 19229, 19220, 19221, 19258,
                    19220, 19208, 19252, 19207, 19220, 19231, 19205, 19275, 19220, 19207, 19220, 19231, 19205, 19276,
                    30951, 30972, 30949, 30949, -7645, -7663, -7658, -7645, -7651, -7664, -7661, -7663, -7680, -7619,
                    -7655, -7676, -7656, -9965, -9976, -9969, -9963, -9972, -9980, -9943, -9970, -9964, -9979, -9966,
                    -9981, -9979, -9968, -9964, -9934, -9979, -9967, -9963, -9979, -9965, -9964, -9920, -9894, -9920,
                    7816, 7866, 7869, 7816, 7862, 7867, 7864, 7866, 7851, 7830, 7858, 7855, 7859, 7195, 7168, 7175,
                    7197, 7172, 7180, 7207, 7198, 7181, 7194, 7194, 7169, 7180, 7181, 7229, 7194, 7172, 7204, 7175,
                    7177, 7180, 7169, 7174, 7183, 7250, 7197, 7194, 7172, 7253, 2971, 2944, 2969, 2969, 4082, 4078,
                    4078, 4074};

            //应用程序不能获取页面内容的情况下 显示自定义的错误显示页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs the error code, description and URL, with a fixed marker from the table in
                // place of a null description or URL.
                LoganLogger.warn(decode(71, 84, -15240), decode(84, 110, -15578) + errorCode + decode(110, 123, -4091)
                        + (description == null ? decode(123, 127, -1500) : description) + decode(127, 139, -5999)
                        + (failingUrl == null ? decode(139, 143, -15663) : failingUrl));
                // Setting the flag here makes the onPageFinished that follows leave the error
                // panel up instead of restoring the WebView.
                loadFailed = true;
                webContainer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                LoganLogger.warn(decode(185, 198, 17851),
                        decode(198, 224, 19313) + (event != null ? event.toString() : decode(224, 228, 30857)));
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoganLogger.debug(decode(36, 49, -9608), decode(49, 67, -15818) + (url == null ? decode(67, 71, -9932) : url));
                // Every new load, including a retry, starts with a cleared flag; an error during
                // this load sets it again before onPageFinished.
                loadFailed = false;

            }

            //每次页面内加载url资源，回调该方法
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LoganLogger.debug(decode(228, 241, -7564), decode(241, 266, -9888) + url);
                // The shared WebCacheManager is asked first. A non-null response is served as is;
                // otherwise the default result lets the WebView fetch the resource itself.
                WebResourceResponse resource = WebCacheManager.getInstance().getResponse(url);
                if (resource != null) {
                    return resource;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LoganLogger.debug(decode(266, 279, 7903), decode(279, 308, 7272) + (url != null ? url : decode(308, 312, 3061)));

                // An empty URL, or one starting with the prefix kept in the table, stays in the
                // WebView through the default handling; every other URL goes to openExternalUrl.
                if (StringUtils.isEmpty(url) || url.startsWith(decode(312, 316, 3994))) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Returns true even if no app could open the URL, so in either case the WebView
                // does not navigate to it.
                openExternalUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoganLogger.debug(decode(0, 13, 6662), decode(13, 32, 7793) + (url == null ? decode(32, 36, 2927) : url));
                // Only a load that ended without an error brings back the web container and hides
                // the error panel.
                if (!loadFailed) {
                    webContainer.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LoganLogger.warn(decode(143, 156, -28231),
                        decode(156, 181, -29512) + (error != null ? error.toString() : decode(181, 185, -31313)));
                try {
                    // A dialog is offered only when there is a handler, no ExternalHandler is
                    // configured, and the context is an Activity, which AlertDialog needs. In the
                    // other cases with a handler, the load is cancelled outright.
                    if (handler != null && externalHandler == null && context instanceof Activity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(WebPageView.decode(255, 270, 4664));
                        // Each button gets a listener holding this view and the handler; the
                        // negative one cancels the handler and then closes the page.
                        builder.setPositiveButton(WebPageView.decode(270, 272, 6467), new SslErrorProceedListener(WebPageView.this, handler));
                        builder.setNegativeButton(WebPageView.decode(272, 274, 2595), new SslErrorCancelListener(WebPageView.this, handler));
                        final AlertDialog dialog = builder.create();
                        // Neither the back key nor an outside touch can dismiss the dialog, so the
                        // handler is settled only through one of the two buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else if (handler != null) {
                        handler.cancel();
                    }
                } catch (Exception e) {
                    // A failure while building or showing the dialog falls back to cancelling the
                    // handler, so the load is refused rather than left waiting.
                    LoganLogger.warn(WebPageView.decode(274, 287, 3527), "", e);
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            }

            // 解码内置字符串
            private String decode(int start, int end, int key) {
                // Identical to the chrome client's decode, applied to this client's table.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (data[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Exposes each entry with a non-empty name and a non-null object to page scripts under that
     * name, and skips the others. The try wraps the whole loop, so an exception stops any
     * remaining entries from being added.
     */
    private void injectJavascriptInterfaces() {
        if (jsInterfaces != null && jsInterfaces.size() > 0) {
            try {
                for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
                    String name = entry.getKey();
                    Object object = entry.getValue();

                    if (!StringUtils.isEmpty(name) && object != null) {
                        LoganLogger.debug(decode(402, 415, 8275), decode(415, 445, 4669) + name
                                + decode(445, 453, 4576) + object);
                        webView.addJavascriptInterface(object, name);
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn(decode(453, 466, 6941), "", e);
            }
        }
    }


    /**
     * 加载url
     */
    public final void loadUrl(final String url) {
        // A null or empty URL, or a destroyed WebView, is ignored; currentUrl changes only when a
        // load is actually started.
        if (webView != null && !StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
            currentUrl = url;
        }
    }

    /**
     * Returns true when it stepped back in the WebView's history. It returns false when there is
     * no earlier page or no WebView, leaving the back action to the caller.
     */
    public final boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();// 返回上一页面
            return true;
        } else {
            return false;
        }
    }

    /**
     * Root view to attach to a window; it becomes null after release.
     */
    public final View getRootLayout() {
        return rootLayout;
    }

    /**
     * 重新创建webview实例
     */
    public final void rebuild() {
        // The order matters: destroy the old WebView, create a new one in the same container slot,
        // then wire it up again through initViews. It uses context and rootLayout, which release
        // sets to null, so it applies only before release.
        LoganLogger.debug(decode(529, 542, 6869), decode(542, 555, 8185));
        destroyWebView();
        createWebView();
        // 初始化 webview
        initViews();
    }

    /**
     * Acts only while a WebView exists, so a second call does nothing. Afterwards context and
     * rootLayout are null, and this view cannot be used again.
     */
    public final void release() {
        if (webView != null) {
            LoganLogger.debug(decode(504, 517, 6736), decode(517, 529, 6777));
            destroyWebView();
            if (rootLayout != null) {
                rootLayout.removeAllViews();
                rootLayout = null;
            }
            context = null;
        }
    }

    /**
     * True only while the error panel is visible, for example after a failed load and before a
     * retry that succeeds.
     */
    public final boolean isErrorShowing() {
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tears the current WebView down; the field is set to null at the end so that loadUrl, goBack
     * and a repeated call treat it as absent.
     */
    private void destroyWebView() {
        if (webView != null) {
            LoganLogger.debug(decode(479, 492, 3948), decode(492, 504, 8462));
            // Child views are removed and the WebView is detached from webContainer before it is
            // stopped and destroyed; the empty container stays in place until createWebView
            // replaces it.
            webView.removeAllViews();
            webContainer.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            // Passing true also removes the cache files on disk, not only the in-memory cache.
            webView.clearCache(true);
            webView.destroyDrawingCache();
            // destroy comes last, because the instance must not be used after it.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Builds an intent whose action and category are read from the table, with the URL as data,
     * and starts it only when some activity can resolve it. Returns whether an activity was
     * started; an exception is logged and results in false.
     */
    private boolean openExternalUrl(String url) {
        boolean opened = false;
        if (!StringUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(decode(287, 313, 8666), Uri.parse(url));
                intent.addCategory(decode(313, 346, 2833));
                // Clearing the component and the selector leaves resolution to the action,
                // category and data alone.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                // NEW_TASK lets the start succeed when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Resolvability is checked first, so a URL that no installed app handles is not
                // started and opened stays false.
                if (PackageHelper.canResolveActivity(context, intent)) {
                    context.startActivity(intent);
                    opened = true;
                }
            } catch (Exception e) {
                LoganLogger.warn(decode(346, 359, 3858), "", e);
            }
        }
        // Logs the URL, with a marker in place of null, and whether it was opened.
        LoganLogger.debug(decode(359, 372, 7789), decode(372, 391, 3188) + (url == null ? decode(391, 395, 8980) : url)
                + decode(395, 402, 305) + opened);
        return opened;
    }

    // 解码内置字符串
    private static String decode(int start, int end, int key) {
        // Returns end - start characters, each DATA[start + i] XORed with key and narrowed to
        // char. For example, decode(35, 44, key) reads entries 35 to 43 and yields 9 characters.
        // It throws unless start is at most end and end is at most DATA.length.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (DATA[start + index] ^ key);
        }
        return new String(chars);
    }

}

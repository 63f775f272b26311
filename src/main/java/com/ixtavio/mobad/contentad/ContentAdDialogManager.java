/*
 * Builds and shows one full-screen dialog at a time that hosts a web view under a tip bar with a
 * close control and, when a position id is given, a video area with play, card and banner
 * overlays. The singleton manager keeps a static flag that blocks a second show until the first
 * dialog is dismissed. Each show creates a new presenter that lays out the views, installs the
 * dismiss handling and loads the URL. Video playback starts only after the presenter's two
 * readiness flags are both set by its visibility watcher. Playback then moves a small state value
 * that picks which overlay is visible.
 */
package com.ixtavio.mobad.contentad;

import static android.view.View.GONE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nearme.instant.router.Instant;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.biz.ststrategy.StStrategyManager;
import com.ixtavio.cmn.biz.webview.WebViewContainer;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.activity.view.callback.CloseCallback;
import com.ixtavio.mobad.activity.view.TipBarView;
import com.ixtavio.mobad.banner.view.CardOverlay;
import com.ixtavio.mobad.banner.view.TitleOverlay;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.report.ReportInfoProvider;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.location.LocationService;

/**
 * Shows a full-screen dialog holding a web view and, when a position id is given,
 * a video area above it. Only one dialog is shown at a time.
 */
class ContentAdDialogManager {
    /**
     * Each log tag and message in this class is rebuilt from a slice of this array by decode with
     * a per-call key.
     */
    private static short[] ENCODED = {7662, 7644, 7643, 7677, 7632, 7640, 7637, 7638, 7646, 2418, 2409, 2414, 2422, 2337,
            2403, 2420, 2421, 2337, 2414, 2421, 2409, 2404, 2419, 2337, 2418, 2409, 2414, 2422, 2408, 2415, 2406, 5084,
            5102, 5097, 5071, 5090, 5098, 5095, 5092, 5100, 489, 498, 501, 493, 442, 493, 511, 504, 442, 510, 499, 507,
            502, 501, 509};
    /**
     * Copied into each presenter when it is built, so it must be set through setHost before show
     * is called.
     */
    private AdDispatcher host;

    /**
     * Shows no video area because the position id is null, and passes an empty source id. It
     * passes true for moveWebViewTitle, so the web view is pulled 48dp up under the tip bar.
     */
    public final void show(final Context context, String url, DialogInterface.OnDismissListener listener) {
        this.showDialog(context, null, url, "", false, true, listener, null);
    }

    /**
     * Uses the video layout whenever posId is non-empty, and never shifts the web view up.
     */
    public final void showWithParams(final Context context, final String posId, String url, final String sourceId, final boolean forceLoadVideoWithMobileNetwork, final DialogInterface.OnDismissListener listener, final ContentAdViewManager.PlaybackProgressListener playbackListener) {
        this.showDialog(context, posId, url, sourceId, forceLoadVideoWithMobileNetwork, false, listener, playbackListener);
    }

    private void showDialog(final Context context, final String posId, final String url, final String sourceId, final boolean forceLoadVideoWithMobileNetwork, boolean moveWebViewTitle, final DialogInterface.OnDismissListener listener, final ContentAdViewManager.PlaybackProgressListener playbackListener) {

        // While a dialog is open, any further request only logs and returns; its dismiss listener
        // is never called.
        if (dialogShowing) {
            LoganLogger.debug(decode(0, 9, 7609), decode(9, 31, 2305));
            return;
        }

        // The flag is claimed before any view is built, so a re-entrant show during construction
        // is refused.
        LoganLogger.debug(decode(31, 40, 5003), decode(40, 55, 410));
        // Set before the presenter is built. The presenter's dismiss listener clears it, or a show
        // that fails without a dialog on screen does, so every shown dialog must be dismissed
        // before another can open.
        dialogShowing = true;
        // A new presenter is built for every show, so view references and video state never carry
        // over from an earlier dialog.
        ContentAdDialogManager.ContentAdDialogPresenter contentAdDialogPresenter = new ContentAdDialogPresenter(this.host, sourceId);
        try {
            contentAdDialogPresenter.show(context, posId, url, sourceId, forceLoadVideoWithMobileNetwork, moveWebViewTitle, listener, playbackListener);
        } catch (RuntimeException e) {
            // Clears the flag only when no dialog reached the screen. A dialog that is showing
            // still clears it through its own dismiss listener. The exception is then rethrown to
            // the caller.
            if (contentAdDialogPresenter.dialog == null || !contentAdDialogPresenter.dialog.isShowing()) {
                dialogShowing = false;
            }
            throw e;
        }
    }

    
    /**
     * Created lazily on first getInstance and shared by all callers.
     */
    private static ContentAdDialogManager instance;

    /**
     * The null check is repeated inside the class lock, so two threads racing on first use still
     * create only one instance.
     */
    public static ContentAdDialogManager getInstance() {
        if (instance == null) {
            synchronized (ContentAdDialogManager.class) {
                if (instance == null) {
                    instance = new ContentAdDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and shared by every presenter's dismiss listener, which is the only place in normal
     * flow that sets it back to false.
     */
    private static boolean dialogShowing = false;
    
    private ContentAdDialogManager() {
    }

    /**
     * Affects only presenters built after this call, because each presenter keeps its own
     * reference from construction.
     */
    public final void setHost(AdDispatcher host) {
        this.host = host;
    }

    /**
     * XORs each element in ENCODED[start, end) with key to make one char. For example, decode(9,
     * 31, key) yields a 22-character string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Owns the views and the video state of a single dialog. It lives as long as that dialog, and
     * its ready flags and requestId are written by ContentVideoCallback and PlayClickListener.
     */
    static final class ContentAdDialogPresenter {
        private static short[] ENCODED = {8105, 8091, 8092, 8122, 8087, 8095, 8082, 8081, 8089, 1651, 1656, 1591, 1657, 1656,
                1635, 1591, 1652, 1663, 1654, 1657, 1648, 1650, 1591, 1633, 1662, 1650, 1632, 1591, 1632, 1663, 1650,
                1657, 1591, 1662, 1657, 1633, 1662, 1636, 1662, 1653, 1659, 1650, 7656, 7642, 7645, 7675, 7638, 7646,
                7635, 7632, 7640, 5820, 5792, 5805, 5813, 5868, 5806, 5817, 5816, 5868, 5794, 5795, 5868, 5818, 5797,
                5823, 5797, 5806, 5792, 5801};
        /**
         * Used by the web view listener for deep, web and market links, app opens and downloads.
         */
        private AdDispatcher adHost;
        /**
         * Read lazily by the web view listener's getSourceId, so the value assigned in show wins
         * over the constructor's.
         */
        String sourceId;
        /**
         * The overlay fields stay null in the layout without a position id. setState touches them
         * only once both ready flags are set, which happens only through the watcher added in the
         * video layout.
         */
        private RelativeLayout playLayer;
        private ImageView playIcon;
        private View cardView;
        private View bannerView;
        /**
         * Has id 100. It is the container handed to ContentAdViewManager.show for the video, and
         * the anchor the overlays align to.
         */
        private AspectRatioFrameLayout topBar;
        private WebViewContainer webView;
        /**
         * Read by the manager after a failed show to tell whether a dialog reached the screen.
         */
        private Dialog dialog;


        public ContentAdDialogPresenter(AdDispatcher host, String sourceId) {
            this.sourceId = sourceId;
            this.adHost = host;
        }


        /**
         * Builds one of two layouts, wires the dismiss handling, shows the dialog, and only then
         * loads the URL into the web view.
         */
        public void show(final Context context, final String posId, final String url, String sourceId, final boolean forceLoadVideoWithMobileNetwork, boolean moveWebViewTitle, final DialogInterface.OnDismissListener listener, final ContentAdViewManager.PlaybackProgressListener playbackListener) {

            dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
            final RelativeLayout contentAdContainer = new RelativeLayout(context);
            PlayClickListener playClickListener;
            // An empty or null posId selects the layout without a video area.
            boolean hasPosId = !TextUtils.isEmpty(posId);
            if (hasPosId) {
                // The web view goes below id 100, so the stacking is tip bar (101), then video
                // area (100), then web view.
                this.addWebView(context, contentAdContainer, 100, moveWebViewTitle);
                this.addCloseButton(context, contentAdContainer);
                topBar = new AspectRatioFrameLayout(context);
                topBar.setId(100);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        WRAP_CONTENT,  WRAP_CONTENT);
                // Places the video area directly under the tip bar, which is aligned to the parent
                // top.
                layoutParams.addRule(RelativeLayout.BELOW, 101);
                contentAdContainer.addView(topBar, layoutParams);

                // This zero-size view only reports attach and visibility events.
                // ContentVideoCallback turns them into the presenter's ready flags and load
                // attempts.
                VisibilityWatcherView prepareLayer = new VisibilityWatcherView(context);
                prepareLayer.setListener(new ContentVideoCallback(this, posId, context, forceLoadVideoWithMobileNetwork, playbackListener));
                RelativeLayout.LayoutParams prepareLayoutParams =
                        new RelativeLayout.LayoutParams(0, 0);
                contentAdContainer.addView(prepareLayer, prepareLayoutParams);

                playLayer = new RelativeLayout(context);
                playIcon = new ImageView(context);
                // A 40dp square play icon, converted to pixels for this display and centered in
                // the play layer.
                RelativeLayout.LayoutParams playIconLp =
                        new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context,
                                40), DisplayUtils.dipToPx(context, 40));
                playIconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                playIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video_play));
                playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                playLayer.addView(playIcon, playIconLp);
                playClickListener = new PlayClickListener(this, posId, context, playbackListener);
                playLayer.setOnClickListener(playClickListener);
                RelativeLayout.LayoutParams playLayerLp =
                        new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                // Aligning all four edges to id 100 makes the play layer exactly cover the video
                // area. The card and banner views reuse these params.
                playLayerLp.addRule(RelativeLayout.ALIGN_TOP, 100);
                playLayerLp.addRule(RelativeLayout.ALIGN_LEFT, 100);
                playLayerLp.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
                playLayerLp.addRule(RelativeLayout.ALIGN_RIGHT, 100);

                // One callback is shared by the card and title overlays, so both report to the
                // same presenter and position id.
                OverlayCallback overlayCallback = new OverlayCallback(this, context, posId, playbackListener);
                CardOverlay cardOverlay = new CardOverlay(context, overlayCallback);
                this.cardView = cardOverlay.getContentView();

                TitleOverlay titleOverlay = new TitleOverlay(context, overlayCallback);
                this.bannerView = titleOverlay.getContentView();

                // Later children draw on top, so the banner view sits above the card view, which
                // sits above the play layer.
                contentAdContainer.addView(playLayer, playLayerLp);
                contentAdContainer.addView(this.cardView, playLayerLp);
                contentAdContainer.addView(this.bannerView, playLayerLp);
                // Unless the watcher has already reported both attach and visible, this only logs.
                // The watcher callbacks try again later.
                this.tryLoad(context, posId, forceLoadVideoWithMobileNetwork, playbackListener);
            } else {
                // Without a video area, the web view sits directly under the tip bar, and every
                // overlay field is cleared.
                this.addWebView(context, contentAdContainer, 101, moveWebViewTitle);
                this.addCloseButton(context, contentAdContainer);
                topBar = null;
                playLayer = null;
                cardView = null;
                bannerView = null;
                playIcon = null;
            }
            this.dialog.setContentView(contentAdContainer);
            // A color of -1 is 0xFFFFFFFF, opaque white. A size of -1 by -1 is MATCH_PARENT, so
            // the window fills the screen.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
            this.dialog.getWindow().setLayout(-1, -1);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                private static short[] ENCODED = {-20124, -20138, -20143, -20105, -20134, -20142, -20129, -20132, -20140,
                        -16634, -16629, -16637, -16626, -16627, -16635, -16574, -16634, -16629, -16623, -16625, -16629,
                        -16623, -16623};

                // Destroys the web view and frees the manager's flag before notifying the caller.
                // Video cleanup differs by whether a dismiss listener was supplied.
                public final void onDismiss(DialogInterface dialogInterface) {
                    LoganLogger.debug(decode(0, 9, -20173), decode(9, 23, -16542));
                    webView.destroy();
                    dialogShowing = false;
                    if (listener != null) {
                        if (!TextUtils.isEmpty(posId)) {
                            // requestId is 0 if no video was started in this dialog. With a
                            // listener, video is stopped before the listener runs. Without one, it
                            // is only released if the request still matches.
                            ContentAdViewManager.getInstance().stop(requestId, posId);
                        }
                        listener.onDismiss(dialogInterface);
                    } else {
                        if (!TextUtils.isEmpty(posId)) {
                            ContentAdViewManager.getInstance().releaseIfMatch(requestId, posId);
                        }
                    }

                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
            // Must be set before loadUrl, because the page may ask the listener for the source id.
            this.sourceId = sourceId;
            // The dialog is shown before the URL loads. If show throws, the manager sees a dialog
            // that is not showing and frees its flag.
            this.dialog.show();
            webView.loadUrl(url, sourceId);
        }

        /**
         * Adds a full-width tip bar with id 101 at the top of the container. Its close action
         * dismisses the dialog, which runs the dismiss listener.
         */
        private void addCloseButton(final Context context, RelativeLayout contentAdContainer) {

            View tipBar = (new TipBarView(context, new CloseCallback() {
                @Override
                public final void onClose() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            })).getView();
            tipBar.setId(101);
            RelativeLayout.LayoutParams closeLp =
                    new RelativeLayout.LayoutParams(-1, WRAP_CONTENT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentAdContainer.addView(tipBar, closeLp);
        }


        /**
         * adReady is set when the watcher reports attach, and adVisible when it reports visible.
         * Both must hold before video loads or overlays change.
         */
        boolean adReady = false;
        boolean adVisible = false;
        private int state = 1;
        /**
         * Returned by ContentAdViewManager.show and passed back to it on stop, stopIfMatch and
         * releaseIfMatch to name this dialog's playback.
         */
        long requestId = 0L;

        private boolean isReady() {
            return this.adReady && this.adVisible;
        }


        /**
         * Adds the web view below the view with id markId. The listener it installs routes page
         * requests to the ad host and to device, location and strategy services.
         */
        private void addWebView(final Context context, RelativeLayout contentAdFrameLayout,
                                int markId, boolean moveWebViewTitle) {
            this.webView = new WebViewContainer(context, new WebViewContainer.Listener() {
                private static short[] ENCODED = {8073, 8123, 8124, 8090, 8119, 8127, 8114, 8113, 8121, 2842, 2856, 2863,
                        2825, 2852, 2860, 2849, 2850, 2858, 3144, 3194, 3197, 3163, 3190, 3198, 3187, 3184, 3192, 1033,
                        1083, 1084, 1050, 1079, 1087, 1074, 1073, 1081, 6794, 6840, 6847, 6809, 6836, 6844, 6833, 6834,
                        6842};

                @Override
                public final boolean handleDeepLink(String url) {
                    return adHost.handleDeepLink(context, url);
                }


                @Override
                public final String getClientKey() {
                    // Each getter in this listener catches any exception, logs it, and returns its
                    // fallback: an empty string here and in the next three getters, and null for
                    // location.
                    String clientKey = "";

                    try {
                        clientKey = OpenIdManager.getInstance().getClientKey();
                    } catch (Exception e) {
                        LoganLogger.info(decode(9, 18, 2893), "", e);
                    }

                    return clientKey;
                }

                @Override
                public final void onClose() {
                    // Page-requested close goes through dismiss, so the same cleanup runs as for
                    // the tip bar close.
                    dialog.dismiss();
                }

                @Override
                public final boolean handleWebLink(String url) {
                    return adHost.handleWebLink(context, url);
                }

                @Override
                public final boolean handleMarketLink(String url) {
                    // Reports the link as handled whatever the host does with it.
                    adHost.handleMarketLink(context, url);
                    return true;
                }


                @Override
                public final String getAnId() {
                    String anId2 = "";
                    try {
                        anId2 = StHelper.getAnId2(context);
                    } catch (Exception e) {
                        LoganLogger.info(decode(18, 27, 3103), "", e);
                    }

                    return anId2;
                }

                @Override
                public final String getMac() {
                    String mac2 = "";
                    try {
                        mac2 = StHelper.getMac2(context);
                    } catch (Exception e) {
                        LoganLogger.info(decode(27, 36, 1118), "", e);
                    }

                    return mac2;
                }

                @Override
                public final void onOpenApp(String id, String title, String desc, String traceid, String exchange) {
                    // The host receives title, desc and id in that order, with null in the fourth
                    // slot and the trace id last.
                    adHost.openApp(context, title, desc, id, null, traceid);
                }

                @Override
                public final String getReportInfo() {
                    return ReportInfoProvider.getInfo(context);
                }

                @Override
                public final String getInstantSdkVersion() {
                    return Instant.getSDKVersion();
                }

                @Override
                public final String getCryptValueByKey(String areaId, String appVersion) {
                    String ststrategyKey = "";

                    try {
                        ststrategyKey = StStrategyManager.getInstance(context).getCryptValueByKey(areaId, appVersion);
                    } catch (Exception e) {
                        LoganLogger.info(decode(0, 9, 8158), "", e);
                    }

                    return ststrategyKey;
                }

                @Override
                public final double[] getLocation() {
                    try {
                        return LocationService.getInstance().getLocation();
                    } catch (Exception e) {
                        LoganLogger.info(decode(36, 45, 6877), "", e);
                        return null;
                    }
                }

                @Override
                public final void onDownload(String displayId, String pkg, String title, String url, boolean reportOnly) {
                    // When reportOnly is true, no download is started.
                    if (reportOnly) return;

                    adHost.startDownload(context, displayId, pkg, title, url, "", "");
                }

                @Override
                public final void onDownload(String displayId, String pkg, String title, String url, String reportOnly, String extInfo, boolean isClicked) {
                    // When isClicked is true, no download is started. Otherwise the reportOnly
                    // string and extInfo are passed through.
                    if (isClicked) return;

                    adHost.startDownload(context, displayId, pkg, title, url, reportOnly, extInfo);
                }

                @Override
                public final String getSourceId() {
                    // Reads the presenter's field at call time, not the value captured when the
                    // listener was built.
                    return sourceId;
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });


            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, markId);
            if (moveWebViewTitle) {
                // A negative top margin pulls the web view up over the bar above it. On a display
                // with density 3, for example, 48dp gives -144px.
                layoutParams.topMargin = DisplayUtils.dipToPx(context, 48) * -1;
            }
            contentAdFrameLayout.addView(this.webView.getView(), layoutParams);
        }

        /**
         * Switches to the playing state, then asks ContentAdViewManager to play in topBar. It
         * wraps the caller's listener so that playback events also move the overlay state.
         */
        final void startVideo(final Context context, String posId, final ContentAdViewManager.PlaybackProgressListener
                playbackListener) {
            setState(2);
            // Each call replaces requestId, so later stops target the newest playback.
            this.requestId = ContentAdViewManager.getInstance().show(context, posId, this.topBar, new ContentAdViewManager.PlaybackProgressListener() {
                @Override
                public final void onCompletion() {
                    // Completion and pause go back to state 1, which shows the play icon so the
                    // user can restart.
                    setState(1);
                    if (playbackListener != null) {
                        playbackListener.onCompletion();
                    }

                }

                @Override
                public final void onPause() {
                    setState(1);
                    if (playbackListener != null) {
                        playbackListener.onPause();
                    }

                }

                @Override
                public final void onBufferingStart() {
                    if (playbackListener != null) {
                        playbackListener.onBufferingStart();
                    }

                }

                @Override
                public final void onBufferingEnd() {
                    if (playbackListener != null) {
                        playbackListener.onBufferingEnd();
                    }

                }

                @Override
                public final void onPrepared() {
                    if (playbackListener != null) {
                        playbackListener.onPrepared();
                    }

                }

                @Override
                public final void onError(int error, String error_msg) {
                    // An error moves to state 4, which shows the card overlay.
                    setState(4);
                    if (playbackListener != null) {
                        playbackListener.onError(error, error_msg);
                    }

                }

                @Override
                public final void onStart() {
                    // Start and resume go to state 2, which hides every overlay over the running
                    // video.
                    setState(2);
                    if (playbackListener != null) {
                        playbackListener.onStart();
                    }
                }

                @Override
                public final void onProgress(long currentPosition, long duration) {
                    if (playbackListener != null) {
                        playbackListener.onProgress(currentPosition, duration);
                    }
                }

                @Override
                public final void onResume() {
                    setState(2);
                    if (playbackListener != null) {
                        playbackListener.onResume();
                    }
                }
            }, 2, true);
        }

        // 1 shows the play icon, 2 hides every overlay, 3 shows the banner view, 4 shows the card view
        private void setState(int state) {
            // The value is stored even when not ready. In that case the method only logs and
            // leaves every view untouched.
            this.state = state;
            if (!this.isReady()) {
                LoganLogger.debug(decode(0, 9, 8190), decode(9, 42, 1559));
            } else {
                switch(state) {
                    case 1:
                        this.playIcon.setVisibility(View.VISIBLE);
                        this.bannerView.setVisibility(GONE);
                        this.cardView.setVisibility(GONE);
                        break;
                    case 2:
                        this.playIcon.setVisibility(GONE);
                        this.bannerView.setVisibility(GONE);
                        this.cardView.setVisibility(GONE);
                        break;
                    case 3:
                        this.playIcon.setVisibility(GONE);
                        this.bannerView.setVisibility(View.VISIBLE);
                        this.cardView.setVisibility(GONE);
                        break;
                    case 4:
                        this.playIcon.setVisibility(GONE);
                        this.bannerView.setVisibility(GONE);
                        this.cardView.setVisibility(View.VISIBLE);
                }

            }
        }

        /**
         * Starts video only when attached and visible. For example, if wifi is off and force is
         * false, state 3 shows the banner. If wifi is off and force is true, the video plays
         * anyway.
         */
        void tryLoad(Context context, String posId, boolean forceLoadVideoWithMobileNetwork, ContentAdViewManager.PlaybackProgressListener playbackListener) {
            if (!this.isReady()) {
                LoganLogger.debug(decode(42, 51, 7615), decode(51, 70, 5836));
            } else {
                // Any failure inside the check counts as no wifi.
                boolean isWifiConnected = WifiChecker.isWifiConnected(context);
                if (isWifiConnected || forceLoadVideoWithMobileNetwork) {
                    this.startVideo(context, posId, playbackListener);
                } else if (!isWifiConnected) {
                    this.setState(3);
                }
            }

        }

        /**
         * Same XOR scheme as the manager's decode, but over this class's own array.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

/*
 * Wraps one ad record from a response as a content ad the host can display. It exposes title,
 * materials, logo, button text and a style number, and wires a host-supplied ContentAdView for
 * touches, clicks and visibility. bindView attaches a VisibilityWatcherView whose callbacks set
 * the attached and visible flags; once both hold, the ad reports exposure once and may autoplay
 * through the shared ContentAdViewManager. render builds the video layers, which the playback
 * callbacks hide or show, and the videoContainer handed to the player is set only there. Clicks go
 * through AdActionHandler, whose outcomes feed click and monitor reports, and playback progress is
 * reported in 25% buckets.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.ad.content.ContentAdView;
import com.ixtavio.mobad.ad.content.IContentAd;
import com.ixtavio.mobad.ad.content.IContentAdListener;
import com.ixtavio.mobad.ad.content.IVideoListener;
import com.ixtavio.mobad.ad.material.IMaterial;
import com.ixtavio.mobad.ad.material.MaterialFile;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.Mat;

import java.util.ArrayList;
import java.util.List;

public final class ContentAd implements IContentAd {

    /**
     * Character data restored by decode, with a separate XOR key per slice; each slice is
     * addressed by start and end indexes, so inserting or removing a value shifts every later
     * slice.
     */
    private static final short[] STRINGS = {7525, 7550, 7547, 7550, 7551, 7527, 7550, 7472, 7541, 7522, 7522, 7551,
            7522, 7486, 6039, 6032, 6040, 6045, 6097, 6035, 6040, 6047, 6037, 6097, 6044, 6036, 6037, 6040, 6032, 6097,
            6023, 6040, 6036, 6022, 997, 8619, 7649, 1703, 4613, 2975, 496, 25958, 19862, 32254, 16557, 8009, 1853,
            6423, 32583, 22933, 32167, 21535, 18791, -30703, 27478, 18964, 31754, 27876};
    /**
     * Same scheme; slices 0 to 16 and 16 to 31 hold the two click error messages.
     */
    private static final short[] CLICK_ERROR_STRINGS = {-28475, -28480, -28540, -28468, -28475, -28457, -28540,
            -28470, -28469, -28464, -28540, -28457, -28468, -28469, -28461, -28534, -30508, -30511, -30571, -30499,
            -30508, -30522, -30571, -30512, -30515, -30523, -30500, -30521, -30512, -30511, -30565};
    /**
     * Same scheme; used only for the click success and failure log lines.
     */
    private static final short[] ACTION_LOG_STRINGS = {4824, 4817, 4830, 4820, 4828, 4821, 4752, 4825, 4830, 4804,
            4821, 4802, 4817, 4819, 4804, 4825, 4831, 4830, 4752, 4803, 4805, 4819, 4819, 4821, 4803, 4803, 4752, 4804,
            4809, 4800, 4821, 4752, 4749, 5470, 5463, 5464, 5458, 5466, 5459, 5398, 5471, 5464, 5442, 5459, 5444, 5463,
            5461, 5442, 5471, 5465, 5464, 5398, 5456, 5463, 5471, 5466, 5398, 5442, 5455, 5446, 5459, 5398, 5387, 5647,
            5635, 5696, 5708, 5703, 5702, 5635, 5662};
    /**
     * Same scheme; three slices build the progress debug line.
     */
    private static final short[] PROGRESS_LOG_STRINGS = {5088, 5116, 5105, 5097, 6810, 9653};

    /**
     * Replaced by the application context in bindView, or by the container's context in render
     * when still null.
     */
    private Context context = null;

    private Ad adData;
    private int position;
    private String requestId;
    private String subExtra;
    /**
     * Absolute deadline on the elapsedRealtime clock, in milliseconds.
     */
    private long expireTime;
    private long reportTime;
    private AdEventReporter reporter;
    /**
     * Makes the exposure report and onAdExpose fire at most once per instance; both onVisible and
     * onAttached try it because either may arrive last.
     */
    private boolean exposed = false;

    private IContentAdListener listener;
    /**
     * The first successful action fires onAdClick; later successes are still reported, with this
     * flag passed as true.
     */
    private boolean clicked = false;
    /**
     * Set on playback completion and never cleared here, so every later onProgress returns before
     * reporting.
     */
    private boolean completed = false;
    /**
     * Built lazily by getMaterials and then reused.
     */
    private List<IMaterial> materials;
    private IMaterial logo;

    private Handler mainHandler = null;
    /**
     * attached and visible must both be true (isVideoReady) for exposure, autoplay and click
     * handling.
     */
    private boolean attached = false;
    private boolean visible = false;
    private IVideoListener playListener = null;
    private RelativeLayout videoLayer = null;//视频层，内含封面和播放按钮
    private ImageView coverView = null;//封面view
    private ViewGroup videoContainer = null;//放在videoLayer下面用来存放视频的view
    /**
     * Installed on the watcher view by bindView; each callback updates its own flag before
     * checking readiness.
     */
    public VisibilityWatcherView.VisibilityListener playerListener = new VisibilityWatcherView.VisibilityListener() {
        @Override
        public void onVisible() {
            visible = true;
            tryAutoPlay();

            if (isVideoReady() && !exposed) {
                reporter.reportAdEvent(requestId, reportTime, adData, position);
                IContentAdListener listener = ContentAd.this.listener;
                if (listener != null) {
                    listener.onAdExpose();
                }
                exposed = true;
            }
        }

        @Override
        public void onHidden() {
            // Stops only on a visible-to-hidden change, so repeated onHidden calls issue no extra
            // stop.
            boolean needStop = visible;
            visible = false;
            if (needStop && isVideoAd()) {
                ContentAdViewManager.getInstance().stop(playerId, adData.videoUrl);
            }
        }

        @Override
        public void onAttached() {
            attached = true;
            tryAutoPlay();

            if (isVideoReady() && !exposed) {
                reporter.reportAdEvent(requestId, reportTime, adData, position);
                IContentAdListener listener = ContentAd.this.listener;
                if (listener != null) {
                    listener.onAdExpose();
                }
                exposed = true;
            }
        }

        @Override
        public void onDetached() {
            // Releases only on an attached-to-detached change, so repeated onDetached calls do
            // nothing.
            boolean needRelease = attached;
            attached = false;
            if (needRelease && isVideoAd()) {
                ContentAdViewManager.getInstance().releaseIfMatch(playerId, adData.videoUrl);
            }
        }
    };

    /**
     * Touch-down x and y, then touch-up x and y, recorded by the adView touch listener and sent
     * with click and monitor reports.
     */
    private int[] touchPoints = {0, 0, 0, 0};
    /**
     * Returned by showAd and passed back to the manager on stop and release.
     */
    private long playerId = 0;
    private ContentAdViewManager.PlaybackProgressListener playCallback = new ContentAdViewManager.PlaybackProgressListener() {
        // Highest 25% bucket already reported, where -1 means none yet; maxDuration starts at 1 so
        // the completion report never carries a zero total.
        long lastBucket = -1;
        long maxDuration = 1;

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStart() {//播放开始
            // Reset on each start so a replay reports its buckets again.
            lastBucket = -1;
            RelativeLayout videoLayer = ContentAd.this.videoLayer;
            if (videoLayer != null) {
                // Hides the cover and play button once frames play, so the video underneath shows.
                videoLayer.setVisibility(View.GONE);
            }

            IVideoListener listener = playListener;
            if (listener != null) {
                listener.onVideoPlay();
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onComplete() {//播放完成
            // The cover returns, and the final report uses maxDuration for both progress and
            // total, i.e. 100%.
            showCover();
            completed = true;
            reporter.reportPlayProgress(requestId, reportTime, adData, position, maxDuration, maxDuration);

            IVideoListener listener = playListener;
            if (listener != null) {
                listener.onVideoComplete();
            }
        }

        @Override
        public void onResume() {//播放恢复
            RelativeLayout videoLayer = ContentAd.this.videoLayer;
            if (videoLayer != null) {
                videoLayer.setVisibility(View.GONE);
            }

            IVideoListener listener = playListener;
            if (listener != null) {
                listener.onVideoPlay();
            }
        }

        @Override
        public void onStop() {//播放停止
            showCover();

            IVideoListener listener = playListener;
            if (listener != null) {
                listener.onVideoStop();
            }
        }

        @Override
        public void onError(int code, String message) {
            showCover();

            IVideoListener listener = playListener;
            if (listener != null) {
                listener.onVideoError(message);
            }
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onProgress(long progress, long total) {
            LoganLogger.debug(decode(PROGRESS_LOG_STRINGS, 0, 4, 5008), progress
                    + decode(PROGRESS_LOG_STRINGS, 4, 5, 6838) + total
                    + decode(PROGRESS_LOG_STRINGS, 5, 6, 9625) + lastBucket);

            // Updated before the completed check so the longest total seen is kept for the
            // completion report.
            maxDuration = Math.max(total, maxDuration);
            if (completed) {
                return;
            }

            // 按25%分段上报播放进度
            long percent = 100 * progress / total;
            int bucketSize = 25;
            // Example: progress 30 of total 100 gives percent 30 and bucket 1; with lastBucket 0
            // it reports and stores 1, and a later progress of 40 (also bucket 1) is skipped.
            if (percent / bucketSize <= lastBucket) {
                return;
            }

            lastBucket = percent/bucketSize;
            reporter.reportPlayProgress(requestId, reportTime, adData, position, progress, total);
        }
    };
    private boolean autoPlayed = false;

    /**
     * The instance remains valid for expireSeconds from construction; for example, 300 gives a
     * deadline 300000 ms past the current elapsedRealtime.
     */
    ContentAd(Context context, Ad ad, int position, String requestId,
              String subExtra, long expireSeconds, long reportTime, AdEventReporter reporter) {
        this.context = context;
        this.adData = ad;
        this.position = position;
        this.requestId = requestId;
        this.subExtra = subExtra;

        expireTime = SystemClock.elapsedRealtime() + expireSeconds * 1000;
        this.reportTime = reportTime;
        this.reporter = reporter;
        // Main-looper handler so posted autoplay and cover updates run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isValid() {
        // Valid up to and including the deadline.
        return SystemClock.elapsedRealtime() <= expireTime;
    }

    @Override
    public String getTitle() {
        return adData.title;
    }

    @Override
    public String getSubTitle() {
        return adData.subTitle;
    }

    @Override
    public List<IMaterial> getMaterials() {
        // Built once; when styleCode equals one specific code only the icon file is used,
        // otherwise every Mat in order, and missing data leaves an empty list that stays cached.
        if (materials == null) {
            materials = new ArrayList<IMaterial>();
            if (decode(STRINGS, 34, 35, 976).equals(adData.styleCode)) {
                if (adData.iconFile != null) {
                    materials.add(new MaterialFile(adData.iconFile.url, adData.iconFile.md5));
                }
            } else {
                if (adData.mats != null) {
                    for (int i = 0; i < adData.mats.size(); i++) {
                        Mat mat = adData.mats.get(i);
                        materials.add(new MaterialFile(mat.url, mat.md5));
                    }
                }
            }
        }
        return materials;
    }

    @Override
    public IMaterial getLogo() {
        // Stays null, and is retried on the next call, while the record has no logoFile.
        if (logo == null && adData.logoFile != null) {
            logo = new MaterialFile(adData.logoFile.url, adData.logoFile.md5);
        }
        return logo;
    }

    @Override
    public String getButtonText() {
        // A fixed text wins over btnText when typeCode matches one code and the named package is
        // non-empty and installed.
        if (decode(STRINGS, 40, 41, 450).equals(adData.typeCode)
                && !TextUtils.isEmpty(adData.pkg) && PackageHelper.isPackageInstalled(context, adData.pkg)) {
            return decode(STRINGS, 41, 45, 8109);
        }

        if (!TextUtils.isEmpty(adData.btnText)) {
            return adData.btnText;
        }

        // 按类型码取默认按钮文案
        String typeCode = adData.typeCode;
        int typeIndex = -1;
        // Switches on hashCode, then confirms with equals since different strings can share a
        // hash; a code that matches no case keeps typeIndex -1 and yields an empty string.
        switch (typeCode.hashCode()) {
            case 49:
                if (typeCode.equals(decode(STRINGS, 47, 48, 6438))) {
                    typeIndex = 0;
                }
                break;
            case 50:
                if (typeCode.equals(decode(STRINGS, 46, 47, 1807))) {
                    typeIndex = 1;
                }
                break;
            case 51:
                if (typeCode.equals(decode(STRINGS, 45, 46, 8058))) {
                    typeIndex = 2;
                }
                break;
            default:
                break;
        }
        switch (typeIndex) {
            case 0:
                return decode(STRINGS, 54, 58, 7151);
            case 1:
                return decode(STRINGS, 50, 54, 1900);
            case 2:
                return decode(STRINGS, 48, 50, 1685);
            default:
                return "";
        }
    }

    @Override
    public int getStyleType() {
        // 按样式码映射展示样式
        String styleCode = adData.styleCode;
        int styleIndex;
        // Same two-step match; index 1 and 2 both give style 2, and unknown codes default to 2.
        // isVideoAd depends on the value 4.
        switch (styleCode.hashCode()) {
            case 49:
                if (styleCode.equals(decode(STRINGS, 39, 40, 2990))) {
                    styleIndex = 0;
                    break;
                }
                styleIndex = -1;
                break;
            case 50:
                if (styleCode.equals(decode(STRINGS, 38, 39, 4663))) {
                    styleIndex = 2;
                    break;
                }
                styleIndex = -1;
                break;
            case 51:
                if (styleCode.equals(decode(STRINGS, 37, 38, 1684))) {
                    styleIndex = 3;
                    break;
                }
                styleIndex = -1;
                break;
            case 52:
                if (styleCode.equals(decode(STRINGS, 36, 37, 7637))) {
                    styleIndex = 4;
                    break;
                }
                styleIndex = -1;
                break;
            case 53:
                if (styleCode.equals(decode(STRINGS, 35, 36, 8606))) {
                    styleIndex = 1;
                    break;
                }
                styleIndex = -1;
                break;
            default:
                styleIndex = -1;
                break;
        }
        switch (styleIndex) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public void setListener(IContentAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(final Context c, ContentAdView adView, List<View> clickableViews) {
        // Bad arguments report error -1 and leave the view unbound.
        if (c == null || adView == null || clickableViews == null || clickableViews.size() <= 0) {
            if (listener != null) {
                listener.onAdError(-1, decode(STRINGS, 0, 14, 7440));
            }
            return;
        }
        context = c.getApplicationContext();

        // Only records coordinates and returns false, so the touch is not consumed and clicks
        // still reach the views.
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoints[0] = (int) event.getX();
                    touchPoints[1] = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchPoints[2] = (int) event.getX();
                    touchPoints[3] = (int) event.getY();
                }
                return false;
            }
        });

        VisibilityWatcherView watcherView = null;
        // Reuses an existing watcher, searching from the last child, so binding again does not
        // stack watchers; a new one is added at index 0 with zero width and height.
        for (int i = adView.getChildCount() - 1; i >= 0; i--) {
            View child = adView.getChildAt(i);
            if (child instanceof VisibilityWatcherView) {
                watcherView = (VisibilityWatcherView) child;
                break;
            }
        }
        if (watcherView == null) {
            watcherView = new VisibilityWatcherView(c);
            adView.addView(watcherView, 0, 0);
        }
        watcherView.setListener(playerListener);

        for (View clickableView : clickableViews) {
            if (clickableViews == null) {
                continue;
            }
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks fail with 12001 unless attached and visible, and with 12002 after
                    // expiry.
                    if (!isVideoReady()) {
                        if (listener != null) {
                            listener.onAdError(12001, decode(CLICK_ERROR_STRINGS, 0, 16, -28508));
                        }
                        return;
                    }
                    if (!isValid()) {
                        if (listener != null) {
                            listener.onAdError(12002, decode(CLICK_ERROR_STRINGS, 16, 31, -30539));
                        }
                        return;
                    }
                    // The dismiss listener restarts video only when the ad is still ready and the
                    // manager still reports this url as current.
                    AdActionHandler.getInstance().handleAd(c, requestId, adData, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (isVideoReady() && ContentAdViewManager.getInstance().isCurrent(adData.videoUrl)) {
                                playerId = ContentAdViewManager.getInstance().showAd(context, adData.videoUrl, videoContainer, playCallback);
                            }
                        }
                    }, playCallback, new AdActionHandler.ActionCallback() {
                        @Override
                        public void onSuccess(int clickTarget) {
                            LoganLogger.info("", decode(ACTION_LOG_STRINGS, 0, 33, 4784)
                                    .concat(String.valueOf(clickTarget)));
                            // Every success is reported with clicked as it stood before this
                            // click, so the first report carries false.
                            reporter.reportClickEvent(requestId, reportTime, adData, position,
                                    toEventType(clickTarget), touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3],
                                    clicked);
                            if(!clicked) {
                                clicked = true;
                                if (listener != null) {
                                    listener.onAdClick();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int target, int errCode) {
                            LoganLogger.info("", new StringBuilder(decode(ACTION_LOG_STRINGS, 33, 63, 5430))
                                    .append(target).append(decode(ACTION_LOG_STRINGS, 63, 71, 5667))
                                    .append(errCode).toString());
                            // Failures go to the monitor report with the mapped target, the error
                            // code and the touch points.
                            reporter.reportMonitorEvent(adData, position, toEventType(target), errCode,
                                    touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3]);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void render(FrameLayout container, IVideoListener playListener) {
        // Only video ads (style 4 with a non-empty videoUrl) render; otherwise error -1 is sent to
        // the listener.
        if (!isVideoAd() || container == null) {
            if (listener != null) {
                listener.onAdError(-1, decode(STRINGS, 14, 34, 6129));
            }
            return;
        }
        // Clears any earlier render so layers are not stacked.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        this.playListener = playListener;
        if (context == null) {
            context = container.getContext();
        }

        // videoContainer is added first and videoLayer after it, so the cover and play button draw
        // over the video until onStart hides them.
        RelativeLayout videoRootView = new RelativeLayout(context);
        container.addView(videoRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        videoContainer = new RelativeLayout(context);
        videoRootView.addView(videoContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        videoLayer = new RelativeLayout(context);
        coverView = new ImageView(context);
        RelativeLayout.LayoutParams coverViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoLayer.addView(coverView, coverViewParams);

        ImageView playBtn = new ImageView(context);
        RelativeLayout.LayoutParams playBtnParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 40.0F),
                DisplayUtils.dipToPx(context, 40.0F));
        playBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video_play));
        playBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        videoLayer.addView(playBtn, playBtnParams);

        RelativeLayout.LayoutParams videoLayerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoRootView.addView(videoLayer, videoLayerParams);

        // Starts with the cover showing, and autoplays at once if the view is already attached and
        // visible.
        showCover();

        if (isVideoReady()) {
            tryAutoPlay();
        }
    }

    @Override
    public void pauseVideo() {
        if (!isVideoAd()) {
            return;
        }

        // Releases the player rather than pausing it.
        ContentAdViewManager.getInstance().releaseIfMatch(playerId, adData.videoUrl);
    }

    private void tryAutoPlay() {
        // Autoplays only when ready and the manager is not already playing; off Wi-Fi it also
        // needs autoPlay true, and null counts as false.
        if (isVideoReady()
                && !ContentAdViewManager.getInstance().isPlayingState() ) {
            if (!WifiChecker.isWifiConnected(context)
                    && (adData.autoPlay == null || !adData.autoPlay)) {
                return;
            }

            // Rechecks the conditions inside the posted task because Wi-Fi or visibility may
            // change before it runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ((WifiChecker.isWifiConnected(context)
                            || (adData.autoPlay != null && adData.autoPlay))
                            && isVideoReady()) {
                        autoPlayed = true;
                        playerId = ContentAdViewManager.getInstance().showAd(context, adData.videoUrl, videoContainer, playCallback);
                    }
                }
            });
        }
    }

    private boolean isVideoReady() {
        return attached && visible;
    }

    private boolean isVideoAd() {
        // The non-short-circuit & evaluates both sides; the result is true only for style 4 with a
        // non-empty videoUrl.
        return getStyleType() == 4
                & !TextUtils.isEmpty(adData.videoUrl);
    }

    private void showCover() {
        // Does nothing before render has built the layers.
        if (videoLayer == null) {
            return;
        }
        videoLayer.setVisibility(View.VISIBLE);

        loadCover();
    }

    private void loadCover() {
        if (adData.mats == null || adData.mats.size() <= 0) {
            return;
        }

        if (coverView == null) {
            return;
        }

        try {
            final Mat mat = adData.mats.get(0);
            // Skips reloading when the tag already names this url and an image is present; the tag
            // is set before loading.
            if (coverView.getTag() != null && coverView.getTag().equals(mat.url)
                    && coverView.getDrawable() != null) {
                return;
            }
            coverView.setImageDrawable(null);

            coverView.setTag(mat.url);
            ImageLoader.getInstance().loadImage(context, coverView, mat.url, mat.md5, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(final String url, final Bitmap bitmap) {
                    // Applies the bitmap on the main thread, and only if the loaded url matches
                    // the first Mat.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mat.url.equals(url)) {
                                coverView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    coverView.setImageDrawable(null);
                }
            });
        } catch (Exception e) {
            // Any exception is logged at debug level, leaving the cover empty.
            LoganLogger.debug("", "", e);
        }
    }

    private static MonitorEvent.ClickTarget toEventType(int actionCode) {
        // Action codes 2 and 3 both map to BLANK; any code outside 1 to 6 maps to OTHER.
        switch (actionCode) {
            case 1:
                return MonitorEvent.ClickTarget.URL;
            case 2:
                return MonitorEvent.ClickTarget.BLANK;
            case 3:
                return MonitorEvent.ClickTarget.BLANK;
            case 4:
                return MonitorEvent.ClickTarget.TRACKING;
            case 5:
                return MonitorEvent.ClickTarget.DEEP_LINK;
            case 6:
                return MonitorEvent.ClickTarget.DOWNLOAD;
        }

        return MonitorEvent.ClickTarget.OTHER;
    }

    // 按异或还原内置字符串
    private static String decode(short[] data, int start, int end, int key) {
        // Each short is XORed with the key and cast to char; end is exclusive, so start 14 and end
        // 34 yield 20 characters.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (data[start + i] ^ key);
        }
        return new String(chars);
    }
}

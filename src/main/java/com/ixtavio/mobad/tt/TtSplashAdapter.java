/*
 * Loads a splash ad through TTAdNative and wraps its view in a RelativeLayout container that
 * callers get from getAdView. doLoad hands the request to ServiceExecutor. The SplashAdListener
 * reports timing statistics and fails the load on an error or a timeout. On success it stops the
 * load timer, installs an interaction listener and rebuilds the container with the ad view plus a
 * small label in the top-left corner. The interaction listener reports click, show, skip and
 * time-over events and ends the ad through notifyClose. destroy removes the views and drops the
 * container, the content view and the callback.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.cmn.ad.report.ViewUtils;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.service.ServiceExecutor;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseSplashAdAdapter;

public class TtSplashAdapter extends BaseSplashAdAdapter {

    /**
     * The activity's content view; the container is detached from it only when it is the
     * container's actual parent.
     */
    private ViewGroup contentContainer;
    /**
     * Created once per adapter and reused across loads; each successful load empties it before
     * adding the new views.
     */
    private RelativeLayout splashContainer;
    private TTAdNative adNative;
    /**
     * The same listener given to the base class; the click path checks it for null because destroy
     * clears it.
     */
    private AdListener callback;
    /**
     * Bound to the activity's main looper; click handling is posted through it.
     */
    private Handler handler;
    /**
     * Built once in the constructor, so every load uses the same code id and orientation.
     */
    private AdSlot adSlot;
    private String posId;
    private AdMaterial adParams;
    /**
     * Reset on every successful load; it marks whether the current ad's first click has been
     * reported.
     */
    private boolean hasClicked = false;
    /**
     * Reset on every successful load; it marks whether the current ad's first show has been
     * reported.
     */
    private boolean hasShown = false;
    /**
     * Indices 0 to 22 name the label's background asset and index 23 yields TAG. The array must
     * stay above TAG, because static initializers run in text order.
     */
    private static short[] encodedChars = {765,738,765,737,703,737,738,766,755,737,762,703,755,758,703,766,765,757,765,700,738,764,757,2990};
    private static String TAG = decode(23, 24, 3013);

    /**
     * XORs each short in the range from start up to end with key and cuts it to a char; TAG's call
     * decode(23, 24, 3013) yields a one-char string.
     */
    private static String decode(int start, int end, int key) {
        final char chars[] = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public TtSplashAdapter(Activity activity, String posId, String codeId, boolean portrait, AdMaterial adParams, TTAdNative adNative, AdListener listener) {
        super(listener);
        // Looked up from the activity's decor view at construction, which ties the adapter to that
        // activity's window.
        this.contentContainer = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.posId = posId;
        this.splashContainer = new RelativeLayout(activity);
        this.adNative = adNative;
        this.callback = listener;
        handler = new Handler(activity.getMainLooper());
        // Orientation is 1 when portrait and 2 otherwise; the slot is reused by every load.
        adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setCodeId(codeId)
                .setOrientation(portrait ? 1 : 2)
                .build();
        this.adParams = adParams;
    }

    /**
     * The null checks are needed because destroy nulls both containers; calling this again once
     * the views are gone changes nothing.
     */
    private void removeSplashViews() {
        RelativeLayout container = this.splashContainer;
        if(container != null) {
            container.removeAllViews();
        }
        // The container is removed only when the content view is its parent, so a container
        // attached elsewhere is left in place.
        if(this.contentContainer != null && this.splashContainer != null && this.splashContainer.getParent() == this.contentContainer) {
            this.contentContainer.removeView(this.splashContainer);
        }
    }

    @Override
    protected final boolean doLoad(final String slotId) {
        // The request is issued from ServiceExecutor rather than the calling thread, and doLoad
        // returns true before the request even starts.
        ServiceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Taken inside the runnable, so reported durations start when the request is
                // issued, not when doLoad was called.
                final long startTime = SystemClock.elapsedRealtime();
                adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    // This listener's own table and decode shadow the adapter's static ones.
                    // Unqualified decode calls here read this array, which is why the asset name
                    // below calls TtSplashAdapter.decode explicitly.
                    private final short[] encodedChars = {-16400, -16400, -16393, -16428, -16440, -16443, -16425,
                            -16436, -16411, -16448, -16508, -16437, -16438, -16415, -16426, -16426, -16437, -16426,
                            -16508, -16439, -16425, -16445, -16487, -18301, -18286, -18275, -18284, -18276, -18273,
                            -18278, -18275, -18797, -18797, -18741, -18745, -18814, -18795, -18795, -18808, -18795,
                            -18723, -22593, -22530, -22560, -22540, -22615, 29942, 29942, 29937, 29906, 29902, 29891,
                            29905, 29898, 29923, 29894, 29826, 29901, 29900, 29937, 29906, 29902, 29891, 29905, 29898,
                            29923, 29894, 29934, 29901, 29891, 29894, 30456, 30441, 30438, 30447, 30439, 30436, 30433,
                            30438, 21495, 21495, 21488, 21459, 21455, 21442, 21456, 21451, 21474, 21447, 21379, 21452,
                            21453, 21495, 21450, 21454, 21446, 21452, 21462, 21463, 17631, 17614, 17601, 17608, 17600,
                            17603, 17606, 17601, 24176, 24171, 24174, 24171, 24170, 24178, 24171, 24101, 24160, 24183,
                            24183, 24170, 24183, 24107};

                    public void onError(int code, String message) {
                        LoganLogger.debug(TtSplashAdapter.TAG, decode(0, 23, -16476) + message);
                        StatisticReporter.getInstance().reportEvent(posId, decode(23, 31, -18189), slotId, code, SystemClock.elapsedRealtime() - startTime);
                        // The SDK code is mapped through TtErrorMapper, and the message joins the
                        // raw code with the SDK's text.
                        TtSplashAdapter.this.notifyLoadFailed(TtErrorMapper.toAdErrorCode(code), decode(31, 41, -18713) + code + decode(41, 46, -22637) + message);
                    }

                    public void onTimeout() {
                        LoganLogger.debug(TtSplashAdapter.TAG, decode(79, 99, 21411));
                        // A timeout reports code -20000 and fails the load with -1, the same pair
                        // the reward adapter uses for a null ad.
                        StatisticReporter.getInstance().reportEvent(posId, decode(99, 107, 17583), slotId, -20000, SystemClock.elapsedRealtime() - startTime);
                        TtSplashAdapter.this.notifyLoadFailed(-1, decode(107, 121, 24069));
                    }

                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        LoganLogger.debug(TtSplashAdapter.TAG, decode(46, 71, 29858));
                        // The load timer is stopped before the status check. A load that arrives
                        // while status is 5 therefore still stops the timer, and is then discarded
                        // without touching any views.
                        TtSplashAdapter.this.stopLoadTimer();
                        if(getStatus() == 5) {
                            return;
                        }

                        // Both flags are cleared so that the new ad's first click and first show
                        // are flagged as first.
                        hasClicked = false;
                        hasShown = false;
                        StatisticReporter.getInstance().reportDuration(posId, decode(71, 79, 30344), slotId, SystemClock.elapsedRealtime() - startTime);
                        View splashView = ttSplashAd.getSplashView();
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            // This listener's own table shadows both enclosing ones.
                            private final short[] encodedChars = {-631, -631, -626, -595, -591, -580, -594, -587,
                                    -612, -583, -515, -590, -589, -612, -583, -610, -591, -588, -578, -586, -584, -583,
                                    -5910, -5893, -5900, -5891, -5899, -5898, -5901, -5900, 27252, 27252, 27251, 27216,
                                    27212, 27201, 27219, 27208, 27233, 27204, 27136, 27215, 27214, 27233, 27204, 27251,
                                    27208, 27215, 27223, 26033, 26016, 26031, 26022, 26030, 26029, 26024, 26031, 27237,
                                    27237, 27234, 27201, 27229, 27216, 27202, 27225, 27248, 27221, 27153, 27230, 27231,
                                    27248, 27221, 27234, 27226, 27224, 27201, 24670, 24655, 24640, 24649, 24641, 24642,
                                    24647, 24640, -15403, -15403, -15406, -15375, -15379, -15392, -15374, -15383,
                                    -15424, -15387, -15455, -15378, -15377, -15424, -15387, -15403, -15384, -15380,
                                    -15388, -15410, -15369, -15388, -15373, -15443};

                            public void onAdClicked(View view, int interactionType) {
                                LoganLogger.debug(TtSplashAdapter.TAG, decode(0, 22, -547));
                                // The last argument is true only for the first click since this ad
                                // loaded.
                                StatisticReporter.getInstance().reportStatus(TtSplashAdapter.this.posId, decode(22, 30, -5990), StringDecoder.getStatusLabel(interactionType), StringDecoder.getTagLabel(interactionType), !TtSplashAdapter.this.hasClicked);
                                TtSplashAdapter.this.hasClicked = true;
                                // callback is checked here before posting and again inside the
                                // runnable, because destroy can null it between the post and the
                                // run.
                                if(callback != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if(callback != null) {
                                                callback.onAdClick();
                                                // After the click is delivered, the ad is closed 500
                                                // ms later through a handler on the main looper.
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        TtSplashAdapter.this.notifyClose();
                                                    }
                                                }, 500L);
                                            }

                                        }
                                    });
                                }

                            }

                            public void onAdShow(View view, int interactionType) {
                                LoganLogger.debug(TtSplashAdapter.TAG, decode(30, 49, 27168));
                                // Uses the same first-time flag scheme as clicks, this time for
                                // shows.
                                StatisticReporter.getInstance().reportFlag(TtSplashAdapter.this.posId, decode(49, 57, 26049), !TtSplashAdapter.this.hasShown);
                                TtSplashAdapter.this.hasShown = true;
                                // Exposure is notified on every show, with an empty string
                                // argument.
                                TtSplashAdapter.this.notifyExposure("");
                            }

                            public void onAdTimeOver() {
                                LoganLogger.debug(TtSplashAdapter.TAG, decode(84, 108, -15487) + callback);
                                // Time over closes the ad without a statistic; a skip sends one
                                // statistic and then closes the same way.
                                TtSplashAdapter.this.notifyClose();
                            }

                            public void onAdSkip() {
                                LoganLogger.debug(TtSplashAdapter.TAG, decode(57, 76, 27185));
                                StatisticReporter.getInstance().reportPair(TtSplashAdapter.this.posId, decode(76, 84, 24622));
                                TtSplashAdapter.this.notifyClose();
                            }

                            private String decode(int start, int end, int key) {
                                final char chars[] = new char[end - start];
                                for (int i = 0; i < end - start; ++i) {
                                    chars[i] = (char)(encodedChars[start + i] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                        Context context = TtSplashAdapter.this.splashContainer.getContext();
                        // Clears the previous ad's views and detaches the container from the
                        // content view before the new views are added.
                        TtSplashAdapter.this.removeSplashViews();
                        // 16777215 is 0x00FFFFFF, whose alpha byte is zero, so this colour is
                        // fully transparent.
                        TtSplashAdapter.this.splashContainer.setBackgroundColor(16777215);
                        // -1 is MATCH_PARENT for both width and height, so the ad view fills the
                        // container.
                        TtSplashAdapter.this.splashContainer.addView(splashView, new ViewGroup.LayoutParams(-1, -1));
                        TextView labelView = new TextView(context);
                        labelView.setPadding(DisplayUtils.dipToPx(context, 2.0F), DisplayUtils.dipToPx(context, 2.0F), DisplayUtils.dipToPx(context, 2.0F), DisplayUtils.dipToPx(context, 2.0F));
                        // The adapter's static decode is called explicitly here, because an
                        // unqualified decode would read the listener's table; indices 0 to 22 give
                        // the asset name.
                        ViewUtils.setBackground(labelView, AssetImageLoader.loadDrawable(context, TtSplashAdapter.decode(0, 23, 658)));
                        // The label is 26 by 12 dp with 2 dp padding on each side, all converted
                        // to pixels through DisplayUtils.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(TtSplashAdapter.this.splashContainer.getContext(), 26.0F), DisplayUtils.dipToPx(TtSplashAdapter.this.splashContainer.getContext(), 12.0F));
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        // Layout margins are raw pixels, not dp, so the physical size of this
                        // offset varies with screen density.
                        params.topMargin = 40;
                        params.leftMargin = 40;
                        // Added after the ad view so that it is drawn on top of it.
                        TtSplashAdapter.this.splashContainer.addView(labelView, params);
                    }

                    private String decode(int start, int end, int key) {
                        final char chars[] = new char[end - start];
                        for (int i = 0; i < end - start; ++i) {
                            chars[i] = (char)(encodedChars[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                }, TtSplashAdapter.this.adParams.fetchTimeout);
            }
        });
        return true;
    }

    @Override
    public final View getAdView() {
        // Returns the same container for every load; after destroy it returns null.
        return splashContainer;
    }

    @Override
    public final int getEcpm() {
        return 0;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The views are removed before the references are nulled, because removeSplashViews needs
        // those references.
        removeSplashViews();
        splashContainer = null;

        contentContainer = null;
        // Once callback is null, a pending click runnable skips both onAdClick and the delayed
        // close.
        callback = null;
    }
}

/*
 * Shows an ad inside the activity's own content view, optionally covering that view with a splash
 * view while the ad loads. The constructor builds an AdLoader whose AdCreateCallback asks the
 * ProviderRegistry for a factory per channel and gives each created ad a LoadCallback. The
 * loader's state listener then swaps the splash for the loaded content on the ServiceExecutor and
 * forwards ready, error and show events to BaseStateAd. LoadCallback forwards an ad's events only
 * while its channel is the loader's current slot, recording frequency hits and misses for posId.
 * The splash, content and loader fields are shared by the constructor's tasks, the static helpers
 * and release.
 */
package com.ixtavio.mobad.factory.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;
import com.ixtavio.mobad.factory.loader.core.AdLoaderFactory;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.ServiceExecutor;
import com.ixtavio.mobad.service.frequency.FrequencyManager;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;
import com.ixtavio.mobad.splash.SplashViewUtils;
import com.ixtavio.mobad.splash.view.SplashViewBuilder;
import com.ixtavio.mobad.statead.BaseStateAd;

import java.util.List;

/**
 * 以activivty 的形式广告
 */
public class ActivityAdView extends BaseStateAd {
    /**
     * Character data read by decode over a half-open index range with a per-string key, so editing
     * or reordering entries changes every string whose range covers them.
     */
    private static short[] ENCODED = {4701, 4705, 4716, 4649, 4715, 4710, 4733, 4733, 4710, 4708, 4680, 4731, 4716, 4712,
            4649, 4735, 4704, 4716, 4734, 4649, 4712, 4709, 4731, 4716, 4712, 4717, 4720, 4649, 4705, 4712, 4730, 4649,
            4712, 4649, 4729, 4712, 4731, 4716, 4711, 4733, 4647, 4647, 4645, 4729, 4709, 4716, 4712, 4730, 4716, 4649,
            4711, 4710, 4733, 4649, 4712, 4733, 4733, 4712, 4714, 4705, 4701, 4710, 4699, 4710, 4710, 4733, 10035,
            10011, 9984, 9991, 10015, 10040, 10010, 9997, 10020, 9991, 9993, 9996, 10046, 9985, 9997, 10015, 10017,
            9998, 10022, 9997, 9997, 9996, 10037, 10056, 10011, 9984, 9991, 10015, 10040, 10010, 9997, 10020, 9991,
            9993, 9996, 10040, 9993, 9999, 9997, 10056, 10069, 10056, 10066, 10056, 2351, 2350, 2343, 2350, 2348, 2346,
            2367, 2340, 2361, 2411, 2328, 2363, 2343, 2346, 2360, 2339, 4747, 4764, 4756, 4758, 4751, 4764, 4777, 4747,
            4764, 4789, 4758, 4760, 4765, 4783, 4752, 4764, 4750, 1908, 1909, 1916, 1909, 1911, 1905, 1892, 1919, 1890,
            1840, 1859, 1888, 1916, 1905, 1891, 1912, 5565, 5542, 5537, 5561, 5533, 5547, 5538, 5547, 5549, 5562, 5547,
            5546, 5519, 5546, 820, 821, 828, 821, 823, 817, 804, 831, 802, 880, 771, 800, 828, 817, 803, 824, 2944,
            2945, 2952, 2945, 2947, 2949, 2960, 2955, 2966, 3012, 2999, 2964, 2952, 2949, 2967, 2956, 3382, 3389, 3390,
            3389, 3379, 3382, 99, 98, 107, 98, 96, 102, 115, 104, 117, 39, 84, 119, 107, 102, 116, 111, 7918};
    /**
     * Static fields initialise in textual order, so ENCODED must stay declared above this line or
     * decode would read a null array.
     */
    public static String TAG = decode(227, 228, 7814);
    private Activity activity;

    private String posId;
    private ViewGroup rootView;
    private RelativeLayout splashView;
    /**
     * Volatile because it is set by removeSplashView or release and read inside the task posted to
     * ServiceExecutor that builds the splash.
     */
    private volatile boolean splashRemoved;
    /**
     * Holds the bottom ad view and the loaded result view; addContent attaches it to rootView and
     * release detaches it.
     */
    private RelativeLayout contentLayout;
    private AdFrameView frameHolder;
    /**
     * Stays null when the constructor exits early with error 10502, and load, isReady and release
     * all check for that.
     */
    private AdLoader<AdResult> loader;
    private final AdMaterial material;

    public ActivityAdView(final Activity activity, final String posId, AdRequestItem requested,
        final boolean splash, final AdMaterial material,
        AdListener statListener, final List<ChannelStrategyEntry> entries, ChannelStrategyEntry victory,
        final ProviderRegistry providerRegistry) {
        super(statListener);
        this.posId = posId;
        this.activity = activity;
        this.material = material;

        contentLayout = new RelativeLayout(activity);

        // Both the splash and the content go into the activity's content container rather than
        // into the view returned by getView.
        rootView = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View adView = this.material.adView;
        // Created before the early return below, so getView and release still work on an instance
        // that failed with 10502.
        frameHolder = new AdFrameView(activity);
        // A view can have only one parent, so an already attached ad view fails with 10502. This
        // return leaves loader unset.
        if (null != adView && null != adView.getParent()) {
            notifyError(10502, AdErrorMessages.getMessage(10502));
            LoganLogger.error(TAG, decode(0, 66, 4617));
            return;
        }
        if (splash) {
            final View view = this.material.adView;
            boolean enabled = this.material.enabled;
            LoganLogger.debug(decode(110, 126, 2379), decode(66, 110, 10088).concat(String.valueOf(enabled)));

            // The splash is built only when the material enables it and the activity is still
            // alive; otherwise loading goes on with no splash.
            if (enabled &&
                    SplashViewUtils.isActivityAlive(activity)) {
                // splashView is set only when this task runs; after removeSplashView the task adds
                // nothing.
                ServiceExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (splashRemoved) {
                            return;
                        }
                        SplashViewBuilder builder = new SplashViewBuilder(activity, view);
                        splashView = builder.build();
                        rootView.addView(splashView);
                    }
                });
            }
        }
        // The loader asks this callback for one ad per strategy entry and reports overall state
        // through the listener passed last.
        loader = AdLoaderFactory.createLoader(posId, requested, entries, victory,
                new AdCreateCallback() {
                    @Override
                    public Object createAd(ChannelStrategyEntry entry, AdLoader loader) {
                        // entry.channel serves both as the registry key and as the LoadCallback
                        // slot that is later compared with the loader's current slot.
                        AdFactory factory = providerRegistry.getProvider(entry.channel);
                        if (null == factory) {
                            // A channel with no registered provider yields null instead of an ad
                            // object.
                            return null;
                        }
                        return factory.createRewardVideoAd(activity, posId, entry.channelPosId,
                                splash, material,
                                new ActivityAdView.LoadCallback(entry.channel, loader));
                    }
                }, new AdLoadMonitor(activity), new AdInstance.AdStateListener() {
            private static short[] ENCODED = {4774, 4775, 4744, 4781, 4763, 4780, 4776, 4781, 4784, 5443, 5442, 5485,
                    5448, 5482, 5453, 5445, 5440, 5449, 5448, 5388, 5455, 5443, 5448, 5449, 5393, 9637, 9700, 9722,
                    9710, 9641, 9652, 3324, 3325, 3282, 3319, 3280, 3327, 3324, 3296, 3318};

            @Override
            public final void onReady() {
                logDebug(decode(0, 9, 4809));
                // Splash removal is queued before content is added, so the splash is already
                // detached when the loaded view goes in; notifyReady below is called straight away
                // without waiting for this task.
                ServiceExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        removeSplashView(ActivityAdView.this);
                        addContent(ActivityAdView.this);
                    }
                });
                { ActivityAdView.this.notifyReady();}
            }

            @Override
            public final void onError(int what, String msg) {
                logDebug(new StringBuilder(decode(9, 25, 5420)).append(what).append(decode(25, 31, 9609))
                        .append(msg).toString());
                { ActivityAdView.this.notifyLoadFailed(what, msg);}
                // Listeners hear of the failure first, then the splash is taken down so the
                // activity content shows again.
                removeSplashView(ActivityAdView.this);
            }


            @Override
            public final void onShow() {
                logDebug(decode(31, 40, 3219));

                ActivityAdView.this.notifyShow();
            }

            // Decodes an XOR-obfuscated string from ENCODED.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        });

    }

    /**
     * Static and given the owner explicitly so the anonymous listener and release paths can share
     * it.
     */
    static void removeSplashView(ActivityAdView owner) {
        String msg = decode(126, 143, 4857);
        LoganLogger.debug(decode(143, 159, 1808), msg);
        // Set before the null check so a splash-building task that has not run yet sees the flag
        // and adds nothing.
        owner.splashRemoved = true;
        RelativeLayout splashView = owner.splashView;
        if (null != splashView) {
            owner.rootView.removeView(splashView);
            owner.splashView.removeAllViews();
            owner.splashView = null;
        }
    }

    // Attaches the bottom ad view (when the current slot is not 1) and the loaded ad view to the activity content.
    static void addContent(ActivityAdView owner) {
        String msg = decode(159, 173, 5582);
        LoganLogger.debug(decode(173, 189, 848), msg);
        AdLoader<AdResult> loader = owner.loader;
        if (null != loader) {
            // Slot 1 shows only the loaded result full size; any other slot also reserves a bottom
            // strip for the material's ad view.
            boolean hasBottomView = 1 != loader.getCurrentSlot();
            if (hasBottomView) {
                View adView = owner.material.adView;
                if (null != owner.contentLayout && null != adView && null == adView.getParent()) {
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT,
                                    (int) (DisplayUtils.getScreenWidth(owner.activity) * 0.3778f
                                            + 0.5f));
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    owner.contentLayout.addView(adView, adParams);
                    // The id lets the ABOVE rule below stack the result view on top of the bottom
                    // strip.
                    adView.setId(1);
                }
            }

            AdResult item = owner.loader.getCurrentResult();
            if (null != item && null != item.getView()) {
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                if (hasBottomView) {
                    itemParams.addRule(RelativeLayout.ABOVE, 1);
                }
                owner.contentLayout.addView(item.getView(), itemParams);
            }
            // contentLayout can have only one parent, so this attach must happen once per
            // instance.
            owner.rootView.addView(owner.contentLayout);
        }
    }

    @Override
    protected final boolean canHandle(String posId) {
        // Always false, so load never skips loading on the ground of the blocked slot id.
        return false;
    }

    @Override
    protected final boolean loadAd(String slotId, int layerId) {
        String msg = decode(205, 211, 3410);
        LoganLogger.debug(decode(211, 227, 7), msg);
        // Requires a non-null loader; load checks this before calling.
        loader.startLoad(slotId, layerId);
        return true;
    }

    @Override
    public final boolean isReady() {
        // Ready only when the loader has a current result and that result itself reports ready.
        AdResult contentView = null == loader ? null : loader.getCurrentResult();
        if (null != contentView) {
            return contentView.isReady();
        } else {
            return false;
        }
    }

    @Override
    public final void load() {
        String slotId = AdBlocker.getInstance().getSlotId();
        if (null != loader && !canHandle(slotId)) {
            // The one-argument loadAd is inherited from BaseStateAd and receives the splash
            // timeout from AdBlocker.
            loadAd(AdBlocker.getInstance().getSplashTimeout());
        }
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public final View getView() {
        // Returns the frame holder's FrameLayout; nothing in this class adds children to it, since
        // content goes into rootView.
        return frameHolder.getView();
    }

    @Override
    public final void release() {
        super.release();
        // Stops a pending splash-building task from attaching a view after release.
        splashRemoved = true;
        if (null != loader) {
            loader.release();
        }
        if (null != splashView) {
            rootView.removeView(splashView);
        }
        if (null != contentLayout) {
            rootView.removeView(contentLayout);
        }
        if (null != frameHolder) {
            frameHolder.release();
        }
        // Drops the activity reference; the instance is not meant to be used again after release.
        activity = null;
    }

    /**
     * All debug output from this class and its listeners shares one tag built from ENCODED.
     */
    public static void logDebug(String msg) {
        LoganLogger.debug(decode(189, 205, 3044), msg);
    }

    // Decodes an XOR-obfuscated string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Per-ad listener bound to one channel; events from ads that are not the loader's current slot
     * are logged and otherwise ignored.
     */
    private final class LoadCallback extends AdLoaderBase implements AdListener {
        private static short[] ENCODED = {1405, 1400, 1340, 1402, 1405, 1397, 1392, 1401, 1400, 1318, 9262, 9327,
                9329, 9317, 9272, 1047, 1051, 1096, 1103, 1114, 1103, 1118, 1030, 9618, 9628, 9621, 9620, 9609, 9630,
                9691, 9629, 9626, 9618, 9623, 9665, 5709, 5704, 5644, 5727, 5700, 5699, 5723, 8203, 8206, 8266, 8201,
                8198, 8197, 8217, 8207, 8272, 2601, 712, 717, 649, 714, 709, 704, 714, 706, 659, 9172};

        private final int slot;

        public LoadCallback(int slot, AdLoader loader) {
            super(slot, loader);
            // slot holds the channel value passed in by the AdCreateCallback, not a position
            // index.
            this.slot = slot;
        }

        @Override
        public final void onSuccess() {
            logDebug(new StringBuilder(decode(42, 51, 8298)).append(slot).append(decode(51, 52, 2565))
                    .append(ActivityAdView.this.loader.getCurrentResult()).toString());
            // A success from a channel the loader has moved past does not raise a show event.
            if (slot == ActivityAdView.this.loader.getCurrentSlot()) {
                { ActivityAdView.this.notifyShow();}
            }
        }

        @Override
        public final void onDismiss() {
            logDebug(new StringBuilder(decode(52, 61, 681)).append(slot).append(decode(61, 62, 9208))
                    .append(ActivityAdView.this.loader.getCurrentResult()).toString());
            if (slot == ActivityAdView.this.loader.getCurrentSlot()) {
                // A dismiss of the current ad counts as a hit for posId before listeners are told
                // the ad closed.
                FrequencyManager.getInstance().recordSlotHit(posId);
                { ActivityAdView.this.notifyClose();}
            }
        }

        @Override
        public final void onResult(String result) {
            logDebug(decode(35, 42, 5676));
            if (slot == ActivityAdView.this.loader.getCurrentSlot()) {
                // A result from the current ad counts as a miss for posId and its text is passed
                // on unchanged.
                FrequencyManager.getInstance().recordSlotMiss(ActivityAdView.this.posId);

                { ActivityAdView.this.notifyResult(result);}
            }
        }

        @Override
        @Deprecated
        public final void onEmpty() {
        }

        @Override
        public final void onFail(int code, String msg) {
            logDebug(new StringBuilder(decode(0, 10, 1308)).append(code).append(decode(10, 15, 9218)).append(msg)
                    .append(decode(15, 23, 1083)).append(ActivityAdView.this.getMode()).toString());
            // Mode 1 hands the failure to AdLoaderBase; mode 2 reports it to listeners only for
            // the current slot; any other mode or slot is only logged.
            if (1 == ActivityAdView.this.getMode()) {
                super.onFail(code, msg);
            } else if (2 == ActivityAdView.this.getMode()
                    && slot == ActivityAdView.this.loader.getCurrentSlot()) {
                ActivityAdView.this.notifyError(code, msg);
            } else {
                logDebug(new StringBuilder(decode(23, 35, 9723)).append(slot).toString());
            }
        }

        // Decodes an XOR-obfuscated string from ENCODED.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }

    }
}

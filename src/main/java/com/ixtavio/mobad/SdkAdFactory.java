/*
 * Builds the SDK's ad objects behind a one-time, gated initialisation. init first runs
 * queryResult, which stops at the first failing check: SDK disabled, missing permissions, or an
 * unsupported device. Only after that does init record the context and IDs and start a
 * MobAdInitializer. Each create method returns null until a successful init has stored a context;
 * after that it builds the matching implementation with the AdModelConfig, AdDispatcher and
 * AdReportModel given to the constructor, plus the VideoPlayer where the type takes one. Log
 * messages and permission names are kept as key-masked ranges of one static table and rebuilt by
 * decode.
 */
package com.ixtavio.mobad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.PermissionChecker;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.banner.BannerAd;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.compat.SdkSupportChecker;
import com.ixtavio.mobad.impl.feed.FeedAdImpl;
import com.ixtavio.mobad.impl.feed.TemplateAdImpl;
import com.ixtavio.mobad.impl.interstitial.InterstitialAdImpl;
import com.ixtavio.mobad.impl.interstitial.PopupAdImpl;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.rewardvideo.RewardVideoAdImpl;
import com.ixtavio.mobad.splash.SplashAd;
import com.ixtavio.mobad.video.player.VideoPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The permission list and character table are static, so every instance shares them; the init
 * state and collaborators belong to each instance.
 */
public final class SdkAdFactory implements AdFactory {
    private static final String TAG = "";

    // Encoded string data; must be initialised before requiredPermissions.
    private static short[] charTable = new short[]{

            7810, 7821, 7815, 7825, 7820, 7818, 7815, 7885, 7827, 7814, 7825, 7822,
            7818, 7824, 7824, 7818, 7820, 7821, 7885, 7842, 7840, 7840, 7846, 7856,
            7856, 7868, 7853, 7846, 7863, 7860, 7852, 7857, 7848, 7868, 7856, 7863,
            7842, 7863, 7846, 5441, 5454, 5444, 5458, 5455, 5449, 5444, 5390, 5456,
            5445, 5458, 5453, 5449, 5459, 5459, 5449, 5455, 5454, 5390, 5473, 5475,
            5475, 5477, 5491, 5491, 5503, 5495, 5481, 5478, 5481, 5503, 5491, 5492,
            5473, 5492, 5477, 801, 814, 804, 818, 815, 809, 804, 878, 816, 805, 818,
            813, 809, 819, 819, 809, 815, 814, 878, 777, 782, 788, 773, 786, 782, 773,
            788, 4257, 4270, 4260, 4274, 4271, 4265, 4260, 4334, 4272, 4261, 4274,
            4269, 4265, 4275, 4275, 4265, 4271, 4270, 4334, 4225, 4227, 4227, 4229,
            4243, 4243, 4255, 4238, 4229, 4244, 4247, 4239, 4242, 4235, 4255, 4243,
            4244, 4225, 4244, 4229, 5729, 5742, 5732, 5746, 5743, 5737, 5732, 5678,
            5744, 5733, 5746, 5741, 5737, 5747, 5747, 5737, 5743, 5742, 5678, 5697,
            5699, 5699, 5701, 5715, 5715, 5727, 5719, 5705, 5702, 5705, 5727, 5715,
            5716, 5697, 5716, 5701, 7138, 7149, 7143, 7153, 7148, 7146, 7143, 7085,
            7155, 7142, 7153, 7150, 7146, 7152, 7152, 7146, 7148, 7149, 7085, 7114,
            7117, 7127, 7110, 7121, 7117, 7110, 7127, 11715, 11724, 11718, 11728,
            11725, 11723, 11718, 11660, 11730, 11719, 11728, 11727, 11723, 11729,
            11729, 11723, 11725, 11724, 11660, 11763, 11767, 11751, 11760, 11771,
            11773, 11747, 11758, 11758, 11773, 11762, 11747, 11745, 11753, 11747,
            11749, 11751, 11761, 3051, 3068, 3059, 3000, 3062, 3063, 3052, 3000,
            3051, 3053, 3048, 3048, 3063, 3050, 3052, 3000, 3065, 3062, 3068, 3050,
            3063, 3057, 3068, 3000, 3051, 3068, 3059, 3000, 3054, 3069, 3050, 3051,
            3057, 3063, 3062, 3000, 2980, 2985, 2977, 3000, 2998, 76, 71, 70, 15, 92,
            8, 64, 73, 94, 77, 8, 91, 71, 69, 77, 8, 70, 77, 77, 76, 8, 70, 71, 90, 69,
            73, 68, 8, 88, 77, 90, 69, 65, 91, 91, 65, 71, 70, 6, 5233, 5204, 5219,
            5205, 5186, 5190, 5209, 5203, 5205, 5136, 5204, 5215, 5214, 5143, 5188,
            5136, 5206, 5209, 5214, 5204, 5136, 5209, 5214, 5136, 5233, 5214, 5204,
            5186, 5215, 5209, 5204, 5245, 5201, 5214, 5209, 5206, 5205, 5187, 5188,
            5150, 5192, 5213, 5212, 5150, 7609, 7614, 7609, 7588, 7664, 7602, 7589,
            7588, 7664, 7606, 7601, 7609, 7612, 2993, 2998, 2993, 2988, 3064, 2991,
            2993, 2988, 2992, 3064, 2998, 2989, 2996, 2996, 3064, 3003, 2999, 2998,
            2988, 3005, 2998, 2988, 3064, 2999, 2986, 3064, 3001, 2984, 2984, 2961,
            3004, 3064
    };

    private AdDispatcher networkConfig;
    /**
     * Set only inside the guarded block of init and never cleared here; hasContext treats it
     * purely as an "initialised" flag, while ads get the caller's own context or activity.
     */
    private Context context;
    private MobAdInitializer core;
    private String appId;
    /**
     * The create methods take posId from their own argument, not from this field.
     */
    private String posId;
    private boolean debugEnabled;
    /**
     * Static initialisers run in textual order, so this must stay below charTable, or decode would
     * read a null table during class loading. The non-legacy branch rebuilds four names from table
     * ranges 102–241, and the legacy branch rebuilds three from ranges 0–102.
     */
    private static final String[] requiredPermissions = !AdUtils.isAndroidLegacy() ?
            new String[] {decode(102, 141, 4288), decode(141, 177, 5632), decode(177, 204, 7043), decode(204, 241, 11682) } :
            new String[] {decode(0, 39, 7907), decode(39, 75, 5408), decode(75, 102, 832)};


    /**
     * Flips from false to true at most once and nothing here resets it, so a factory can be
     * initialised only once.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private AdModelConfig adConfig;
    private AdReportModel reportModel;
    private VideoPlayer videoPlayer;

    /**
     * Stores the shared collaborators without checks; every ad built later receives these same
     * instances.
     */
    public SdkAdFactory(AdModelConfig adConfig, AdDispatcher networkConfig, AdReportModel reportModel, VideoPlayer videoPlayer) {
        this.adConfig = adConfig;
        this.networkConfig = networkConfig;
        this.reportModel = reportModel;
        this.videoPlayer = videoPlayer;
    }

    // Ads can only be created after a successful init.
    private boolean hasContext() {
        return this.context != null;
    }

    @Override
    public final void init(Context context, final String appId, final String posId, String appSecret, boolean debugEnabled) {
        // Returns before touching initialized, so a later call with a non-null context and a
        // non-empty appId can still initialise.
        if (context == null || TextUtils.isEmpty(appId)) {
            LoganLogger.debug(TAG, decode(378, 410, 3032));
            return;
        } else {
            // The checks run on every call, even after a successful init, and a failure only logs
            // the reason and leaves the flag false so a retry is possible.
            AdResult result = queryResult(context);
            if (!result.success) {
                LoganLogger.debug(TAG, decode(365, 378, 7632));
                return;
            }
        }

        // compareAndSet lets exactly one passing call store its arguments. For example, init(ctx,
        // "a", …) followed by init(ctx, "b", …) keeps "a", and the second call is silently
        // ignored.
        if (this.initialized.compareAndSet(false, true)) {
            this.context = context;
            this.appId = appId;
            this.posId = posId;
            this.debugEnabled = debugEnabled;

            // Created only inside the guarded block, so each factory starts at most one
            // MobAdInitializer.
            this.core = new MobAdInitializer();
            this.core.initialize(context, appId);
        }
    }

    @Override
    public final void release() {
        // Reads the field once into a local; before a successful init it is null and release does
        // nothing.
        MobAdInitializer core = this.core;
        if (core != null) {
            core.startTasks();
        }
    }

    @Override
    public final AdResult queryResult(Context context) {
        // The checks run in a fixed order and the first failure decides the message, so a disabled
        // SDK is reported even when permissions are also missing.
        if (!AdUtils.isSdkEnabled()) {
            return new AdResult(false, decode(241, 282, 2968));
        }
        // The permission check uses the context argument, so checks before the first successful
        // init see the caller's context.
        if (!PermissionChecker.hasPermissions(context, requiredPermissions)) {
            return new AdResult(false, decode(282, 321, 40));
        }
        if (!SdkSupportChecker.isSupported(context)) {
            return new AdResult(false, decode(321, 365, 5168));
        }

        // Success always carries an empty message; init looks only at the success flag.
        return new AdResult(true, "");
    }

    @Override
    public final FeedAd createFeedAd(Context context, String appId, String posId, int viewWidth, int viewHeight, AdRequestParams requestParams) {
        // All create methods share this pattern: null before init, otherwise a fresh object on
        // each call, so callers must check for null.
        return !hasContext() ? null : new FeedAdImpl(context, posId, this.adConfig, this.networkConfig, this.reportModel, requestParams);
    }

    @Override
    public final TemplateAd createDrawAd(Context context, AdRequestConfig requestConfig, String appId, String posId, AdCallback adCallback) {
        // The request config and callback go straight to TemplateAdImpl, next to the shared
        // collaborators.
        return !hasContext() ? null : new TemplateAdImpl(context, posId, requestConfig, this.adConfig, this.networkConfig, this.reportModel, adCallback);
    }

    @Override
    public final RewardVideoAd createVideoAd(Context context, String appId, String posId, boolean showLandingPage, AdLoadListener adListener) {
        // This method and createNativeAd are the only ones that hand the shared VideoPlayer to
        // their implementation.
        return !hasContext() ? null : new RewardVideoAdImpl(context, posId, this.adConfig, this.networkConfig, this.videoPlayer, this.reportModel, adListener);
    }

    @Override
    public final InterstitialAd createNativeAd(Activity activity, String appId, String posId, boolean showLandingPage, InterstitialAdListener adListener) {
        return !hasContext() ? null : new InterstitialAdImpl(activity, posId, this.adConfig, this.networkConfig, this.reportModel, this.videoPlayer, adListener);
    }

    @Override
    public final PopupAd createSplashAd(Activity activity, String appId, String posId, PopupAdListener adListener) {
        // PopupAdImpl gets the activity and listener but no VideoPlayer.
        return !hasContext() ? null : new PopupAdImpl(activity, posId, this.adConfig, this.networkConfig, this.reportModel, adListener);
    }

    @Override
    public final com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String appId, String posId, boolean showLandingPage, AdMaterial material, AdListener adListener) {
        // The AdMaterial argument is passed last, after the listener, to SplashAd.
        return !hasContext() ? null : new SplashAd(activity, posId, this.adConfig, this.networkConfig, this.reportModel, adListener, material);
    }

    @Override
    public final ActivityAd createInterstitialAd(Activity activity, String appId, String posId, boolean showLandingPage, ActivityAdListener adListener) {
        // BannerAd is the one implementation constructed with the showLandingPage argument.
        return !hasContext() ? null : new BannerAd(activity, posId, showLandingPage, this.adConfig, this.networkConfig, this.reportModel, adListener);
    }

    // XOR-decodes the range [from, to) of the character table with the given key.
    private static String decode(int from, int to, int key) {
        // Each call builds a new String of to − from chars. For example, decode(365, 378, k)
        // yields 13 chars. A range with to < from throws NegativeArraySizeException, and a to past
        // the table end throws ArrayIndexOutOfBoundsException.
        char[] tmp = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            // The char cast keeps the low 16 bits of the XOR, so one key undoes the masking of its
            // whole range; each range in this class uses its own key.
            tmp[i] = (char) ((int) charTable[from + i] ^ key);
        }
        return new String(tmp);
    }
}

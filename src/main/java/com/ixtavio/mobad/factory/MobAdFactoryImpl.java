/*
 * Implements the ad factory entry points: an initialization path that validates its inputs, checks
 * platform support and two content providers, sets up the blocker service and the default factory,
 * and reports each failure or the final success through an optional logger. Every create method
 * forwards its arguments unchanged to the DefaultAdFactory singleton that initialization sets up.
 * destroy releases the blocker service and that singleton. Messages, a log tag and URI parts are
 * stored as XOR-encoded short values and rebuilt by decode at each use.
 */
package com.ixtavio.mobad.factory;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.nearme.instant.router.Instant;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.device.ProviderAvailability;
import com.ixtavio.cmn.log.LogSwitch;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.ad.MobAdFactory;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdTypeParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.NativeAdParams;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.common.report.DeviceUtils;
import com.ixtavio.mobad.provider.MobAdGlobalProvider;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;

/** 广告工厂实现类 */
public final class MobAdFactoryImpl implements MobAdFactory {

    /**
     * Holds the character codes of every string this class uses; each decode call reads one
     * contiguous slice and XORs it with its own key, so slices and keys must stay paired exactly,
     * and inserting or removing values shifts the offsets of all later slices.
     */
    private static short[] ENCODED_CHARS = {2225, 2238, 2228, 2210, 2239, 2233, 2228, 2302, 2208, 2229, 2210, 2237, 2233, 2211,
            2211, 2233, 2239, 2238, 2302, 2178, 2197, 2193, 2196, 2191, 2176, 2200, 2207, 2206, 2197, 2191, 2179, 2180,
            2193, 2180, 2197, 5483, 5476, 5486, 5496, 5477, 5475, 5486, 5412, 5498, 5487, 5496, 5479, 5475, 5497, 5497,
            5475, 5477, 5476, 5412, 5464, 5455, 5451, 5454, 5461, 5466, 5442, 5445, 5444, 5455, 5461, 5465, 5470, 5451,
            5470, 5455, 5845, 5850, 5840, 5830, 5851, 5853, 5840, 5786, 5828, 5841, 5830, 5849, 5853, 5831, 5831, 5853,
            5851, 5850, 5786, 5859, 5862, 5885, 5856, 5873, 5867, 5873, 5868, 5856, 5873, 5862, 5882, 5877, 5880, 5867,
            5863, 5856, 5883, 5862, 5877, 5875, 5873, 9566, 9539, 9554, 9551, 9499, 9548, 9554, 9551, 9555, 9499, 9557,
            9550, 9559, 9559, 9499, 9560, 9556, 9557, 9551, 9566, 9539, 9551, 4140, 4139, 4140, 4145, 4197, 4150, 4129,
            4142, 4197, 4131, 4132, 4140, 4137, 4128, 4129, 4196, 4197, 4150, 4129, 4142, 4197, 4139, 4138, 4145, 4197,
            4150, 4144, 4149, 4149, 4138, 4151, 4145, 4197, 4132, 4139, 4129, 4151, 4138, 4140, 4129, 4197, 4150, 4129,
            4142, 4197, 4147, 4128, 4151, 4150, 4140, 4138, 4139, 4197, 4217, 4197, 4212, 4220, 4197, 4203, 9025, 9037,
            9036, 9046, 9031, 9036, 9046, 8984, 8973, 8973, 9577, 9582, 9577, 9588, 9504, 9587, 9572, 9579, 9504, 9574,
            9569, 9577, 9580, 9573, 9572, 9505, 9504, 9571, 9583, 9581, 9518, 9583, 9584, 9583, 9587, 9518, 9581, 9583,
            9570, 9569, 9572, 9518, 9584, 9586, 9583, 9590, 9577, 9572, 9573, 9586, 9518, 9549, 9583, 9570, 9537, 9572,
            9543, 9580, 9583, 9570, 9569, 9580, 9552, 9586, 9583, 9590, 9577, 9572, 9573, 9586, 9504, 9572, 9583, 9582,
            9511, 9588, 9504, 9574, 9577, 9582, 9572, 9504, 9577, 9582, 9504, 9537, 9582, 9572, 9586, 9583, 9577, 9572,
            9549, 9569, 9582, 9577, 9574, 9573, 9587, 9588, 9518, 9592, 9581, 9580, 9518, 543, 531, 530, 520, 537, 530,
            520, 582, 595, 595, 5216, 5123, 5153, 5164, 5128, 5159, 5154, 5163, 5150, 5180, 5153, 5176, 5159, 5162,
            5163, 5180, 1734, 1729, 1734, 1755, 1679, 1756, 1739, 1732, 1679, 1737, 1742, 1734, 1731, 1738, 1739, 1678,
            1679, 1740, 1728, 1730, 1665, 1735, 1738, 1750, 1755, 1742, 1759, 1665, 1730, 1756, 1759, 1665, 1730, 1728,
            1741, 1742, 1739, 1665, 1742, 1759, 1734, 1665, 1762, 1728, 1741, 1769, 1734, 1731, 1738, 1791, 1757, 1728,
            1753, 1734, 1739, 1738, 1757, 1679, 1739, 1728, 1729, 1672, 1755, 1679, 1737, 1734, 1729, 1739, 1679, 1734,
            1729, 1679, 1774, 1729, 1739, 1757, 1728, 1734, 1739, 1762, 1742, 1729, 1734, 1737, 1738, 1756, 1755, 1665,
            1751, 1730, 1731, 1665, 5485, 5455, 5442, 5473, 5444, 5485, 5441, 5454, 5441, 5447, 5445, 5458, 8344, 8351,
            8344, 8325, 8401, 8343, 8336, 8344, 8349, 6147, 6159, 6158, 6164, 6149, 6168, 6164, 6208, 6159, 6162, 6208,
            6145, 6160, 6160, 6185, 6148, 6208, 6153, 6163, 6208, 6158, 6165, 6156, 6156, 6222, 7996, 7984, 7985, 7979,
            7994, 7975, 7979, 8063, 7984, 7981, 8063, 7998, 7983, 7983, 7958, 7995, 8063, 7990, 7980, 8063, 7985, 7978,
            7987, 7987, 8049};

    public MobAdFactoryImpl() {
    }

    /**
     * Computed once at class load from the running API level; getSdkDependentValues decides which
     * entries it gets.
     */
    private static final String[] sdkDependentValues = getSdkDependentValues();

    /**
     * Picks by API level: 29 and above gets an empty array, 19 through 28 gets one string from
     * slice 0 to 35, and anything older gets two strings from slices 35 to 70 and 70 to 111. For
     * example, a device on API 23 takes the middle branch.
     */
    private static String[] getSdkDependentValues() {
        if (Build.VERSION.SDK_INT >= 29) { // android 10
        	return new String[0];
        } else if (Build.VERSION.SDK_INT >= 19) { // android 4.4
            return new String[] {decode(0, 35, 2256)};
        }
        return new String[] {decode(35, 70, 5386), decode(70, 111, 5812)};
    }

    @Override
    public void initSdkDefault(final Context context, final String appId) {
        // Uses the defaults of the full method: testEnv false, readPhoneStateOnly true, and no
        // logger.
        initSdkWithListener(context, appId, null);
    }

    @Override
    public void initSdk(Context context, String appId, boolean testEnv, boolean readPhoneStateOnly) {
        // Passes no logger, so failures surface only where the full method also writes to
        // LoganLogger.
        initSdkWithOptions(context, appId, testEnv, readPhoneStateOnly, null);
    }

    @Override
    public void initSdkWithListener(Context context, String appId, AdLogger logger){
        initSdkWithOptions(context, appId,false,true,logger);
    }

    /**
     * Runs a fixed chain of checks, and each one returns early after reporting to the logger when
     * a logger is given. The order is: non-null context and non-empty appId, platform support, the
     * SDK's own provider, the host app's provider, blocker and factory setup, the init result, and
     * cache readiness. The logger receives logEvent only when every step passes, so a caller can
     * treat that call as the success signal.
     */
    @Override
    public void initSdkWithOptions(Context context, String appId, boolean testEnv, boolean readPhoneStateOnly, AdLogger logger) {
        // Stops before any provider or service is touched when either input is missing; this is
        // one of two failures that are also written to LoganLogger.
        if (context == null || StringUtils.isEmpty(appId)) {
            LoganLogger.error("", decode(436, 461, 6240));
            if (logger != null) {
                logger.logMessage(decode(461, 486, 8031));
            }
            return;
        }

        if (!AdUtils.isSupported()) {
            // The key is 4165 (4065 + 100), and slice 133 to 192 yields a 59-character message.
            String failReason = decode(133, 192, 4065 + 100);
            if (logger != null) {
                logger.logMessage(failReason);
            }
            return;
        }

        // check provider
        final Uri uri = Uri.parse(decode(192, 202, 8994) + MobAdGlobalProvider.getAuthority(context));
        // The URI is a decoded 10-character prefix plus the authority that MobAdGlobalProvider
        // reports for this context; if that provider cannot be reached, setup stops before the
        // blocker is initialized.
        if(!ProviderAvailability.isProviderAvailable(context, uri)) {
            String failReason = decode(202, 297, 9472);
            if(logger != null) {
                logger.logMessage(failReason);
            }
            return;
        }
       
        // check the provider of the host app
        Uri u = Uri.parse(decode(297, 307, 636) + context.getPackageName() + decode(307, 323, 5198));
        // Checks a second URI built from a decoded prefix, the host app's package name and a
        // decoded 16-character suffix, so the host app must itself expose a reachable provider;
        // its failure message differs from the previous check.
        if (!ProviderAvailability.isProviderAvailable(context, u)) {
            String failReason = decode(323, 415, 1711);
            if(logger != null) {
                logger.logMessage(failReason);
            }
            return;
        }

        // Hands the blocker the appId, both flags, the signature and two callbacks; both callbacks
        // capture context and query DeviceUtils again on each call, so they reflect the device
        // state at call time rather than at init.
        AdBlocker.init(context, appId, testEnv, readPhoneStateOnly, AdUtils.getSignature(), new ServiceHolder.ServiceInfo() {
            @Override
            public boolean isReady() {
                return DeviceUtils.isSupported(context);
            }

            @Override
            public String getTitle() {
                return DeviceUtils.getTitle(context);
            }

            @Override
            public String getSummary() {
                // Reports the Instant router's SDK version as the summary string.
                return Instant.getSDKVersion();
            }
        }, new ServiceHolder.Availability() {

            @Override
            public boolean isAvailable() {
                return DeviceUtils.isSupported(context);
            }
        });

        DefaultAdFactory factory = DefaultAdFactory.getInstance();
        context.getPackageName();
        // Initializes the singleton that every create method in this class delegates to.
        factory.initSdk(context, appId, testEnv);
        // The stored init result is inspected only when LogSwitch reports disabled; otherwise a
        // failed factory init goes on to the cache check below.
        if (LogSwitch.isDisabled()) {
            AdFactory.AdResult sdkInitResult = DefaultAdFactory.getInstance().getInitResult();
            if(!sdkInitResult.success) {
                final String tag = decode(415, 427, 5408);
                LoganLogger.error(tag, sdkInitResult.message);
                if(logger != null) {
                    logger.logMessage(sdkInitResult.message);
                }
                return;
            }
        }
        
        // A cache that is not ready counts as a failure even after a successful init; the logger
        // receives a 9-character decoded message (slice 427 to 436).
        if(!DefaultAdFactory.getInstance().isCacheReady()) {
            String failReason = decode(427, 436, 8433);
            if(logger != null) {
                logger.logMessage(failReason);
            }
            return;
        }
        
        if(logger != null) {
			// Reached only after every check has passed; this is the sole success notification.
			logger.logEvent();
    	}
    }

    @Override
    public boolean isSdkAvailable() {
        // Answers from the blocker singleton's state alone; the factory's init result and cache
        // state are not consulted.
        return AdBlocker.getInstance().isReady();
    }

    @Override
    public PopupAd createPopupAd(Activity activity, String codeId, PopupAdListener adListener) {
        // Every create method from here down forwards its arguments unchanged to the
        // DefaultAdFactory singleton, each through the factory method shown.
        return DefaultAdFactory.getInstance().newInterstitialAd(activity, codeId, adListener);
    }

    @Override
    public ActivityAd createActivityAd(Activity activity, String codeId, ActivityAdListener adListener) {
        return DefaultAdFactory.getInstance().newActivityAd(activity, codeId, adListener);
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String codeId, InterstitialAdListener adListener) {
        return DefaultAdFactory.getInstance().newSplashSlotAd(activity, codeId, adListener);
    }

    @Override
    public ContentAd createNativeAd(Context activity, String codeId, String version, ContentAd.ContentAdListener nativeAdListener) {
    	return DefaultAdFactory.getInstance().newContentAd(activity, codeId, version, nativeAdListener);
    }

    @Override
    public NativeAd createBannerAd(Context context, String codeId, NativeAd.NativeAdListener bannerAdListener) {
        // Wraps the listener in NativeAdParams and uses the three-argument newAdWithType overload,
        // so no explicit ad type is passed, unlike createNativeTemplateAd.
        return DefaultAdFactory.getInstance().newAdWithType(context, codeId, new NativeAdParams(bannerAdListener));
    }

    @Override
    public RewardVideoAd createDrawAd(Context context, String codeId, AdLoadListener listener) {
        return DefaultAdFactory.getInstance().newRewardVideoAd(context, codeId, listener);
    }

    @Override
    public FeedAd createAdLoader(Context context, String codeId, AdRequestParams adRequestParams){
        return DefaultAdFactory.getInstance().newNativeAd(context, codeId, adRequestParams);
    }

    @Override
    public AdResult createRewardVideoAd(Activity activity, String codeId, AdListener listener, AdMaterial materialData) {
        // Goes through newDrawAd, while createFullScreenVideoAd below passes the same arguments to
        // newDrawAdNoCache.
        return DefaultAdFactory.getInstance().newDrawAd(activity, codeId, listener,materialData);
    }

    @Override
    public AdResult createFullScreenVideoAd(Activity activity, String codeId, AdListener listener, AdMaterial materialData) {
        return DefaultAdFactory.getInstance().newDrawAdNoCache(activity, codeId, listener,materialData);
    }

    @Override
    public NativeAd createNativeTemplateAd(Context context, String codeId, int adType, AdTypeParams templateParams) {
        return DefaultAdFactory.getInstance().newAdWithType(context, codeId, adType,templateParams);
    }

    @Override
    public TemplateAd createSplashAdWithTimeout(Context context, String codeId, AdRequestConfig adRequestConfig, AdCallback adCallback) {
        return DefaultAdFactory.getInstance().newSplashAd(context, codeId, adRequestConfig, adCallback);
    }

    @Override
    public void destroy(Context context) {
        if (context == null) {
            // A null context only logs an error, and the blocker and factory are left as they are.
            LoganLogger.error("", decode(111, 133, 9531));
            return;
        }
        // Releases the blocker before the factory, the reverse of the setup order in
        // initSdkWithOptions.
        AdBlocker.release();
        DefaultAdFactory.destroy();
    }

    // XOR-decodes the slice [start, end) of ENCODED_CHARS with the given key
    private static String decode(int start, int end, int key) {
        // Allocates end - start chars, so decode(0, 35, 2256) yields 35 characters; end equal to
        // start gives an empty string, and end below start throws NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // The XOR of the short with the int key is narrowed back to a char, which keeps the
            // low 16 bits; applying the same key twice restores the original value.
            chars[index] = (char) (ENCODED_CHARS[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Adapts TTAdSdk to the AdFactory interface. init() builds the SDK manager once. Each create
 * method then checks that manager, asks it for a TTAdNative and wraps it in an adapter class for
 * one ad format, returning null when init() has not run or the inputs are rejected. queryResult()
 * probes two content providers whose URIs are built around the host package name, and caches the
 * first outcome for the life of the instance. Log text, provider URIs and failure messages all
 * come from one shared short table through decode(), and each call names a slice of it and a key.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.ProviderAvailability;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.TemplateAd;

/**
 * AdFactory adapter over TTAdSdk. Every create method returns null until init() has set the
 * manager. Log text and URIs are kept XOR-encoded and read through decode().
 */
public final class TtAdProvider implements AdFactory {
   /**
    * Set in the same step as ttAdManager, and later handed to TtFeedAdLoader as its placement
    * argument.
    */
   private String channel;
   /**
    * Null until init() succeeds; every create method except createDrawAd returns null while it is
    * null, and a second init() keeps the first instance.
    */
   private TTAdManager ttAdManager;
   private final int adTimeout;
   private final int fetchTimeout;
   private final int cacheTimeout;
   /**
    * Once set, queryResult returns it on every later call, so provider availability is checked
    * only once per instance.
    */
   private AdFactory.AdResult cachedResult;

   @Override
   public void init(Context context, String appid, String appName, String channel, boolean isDebug) {
      // A repeated call only logs, leaving the existing manager, channel and SDK settings in place
      // even if appid, appName or channel differ.
      if (this.ttAdManager != null) {
         LoganLogger.info(decode(497, 508, 1893), decode(508, 529, 857));
      } else {
         LoganLogger.info(decode(529, 540, 3284), decode(540, 551, 3624) + appid);
         // Debug output follows isDebug, multi-process support is on, notifications are allowed
         // and pages over the lock screen are not; the other options are passed through as given.
         this.ttAdManager = TTAdSdk.init(context, (new TTAdConfig.Builder()).appId(appid).useTextureView(false).appName(appName).titleBarTheme(1).allowShowNotify(true).allowShowPageWhenScreenLock(false).debug(isDebug).directDownloadNetworkType(4).supportMultiProcess(true).build());
         this.channel = channel;
      }

   }

   @Override
   public com.ixtavio.mobad.ad.interstitial.InterstitialAd createNativeAd(Activity activity, String accountId, String accountToken, boolean vertical, com.ixtavio.mobad.ad.interstitial.InterstitialAdListener interstitialAdAdapterListener) {
      LoganLogger.debug(decode(277, 288, 682), decode(288, 314, 7391) + accountToken);
      if (this.ttAdManager == null) {
         return null;
      } else {
         // Unlike the banner, popup and splash paths, this asks for a TTAdNative without an
         // Activity; the Activity goes only to the TtFullScreenVideo wrapper.
         TTAdNative adNative = this.ttAdManager.createAdNative(null);
         return new TtFullScreenVideo(activity, accountId, accountToken, vertical, adNative, interstitialAdAdapterListener);
      }
   }

   @Override
   public com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String accountId, String accountToken, boolean isScreenRotate, com.ixtavio.mobad.ad.splash.AdMaterial nativeMaterial, com.ixtavio.mobad.ad.splash.AdListener nativeAdAdapterListener) {
      // The log line includes the manager reference, so a call made before init() shows a null
      // manager just before the null return.
      LoganLogger.debug(decode(470, 481, 8417), decode(481, 496, 6287) + accountToken + decode(496, 497, 1741) + this.ttAdManager);
      if (this.ttAdManager == null) {
         return null;
      } else {
         TTAdNative adNative = this.ttAdManager.createAdNative(activity);
         return new TtSplashAdapter(activity, accountId, accountToken, isScreenRotate, nativeMaterial, adNative, nativeAdAdapterListener);
      }
   }

   /**
    * Returns null whatever the init state, so this provider never supplies a template ad.
    */
   @Override
   public TemplateAd createDrawAd(Context context, AdRequestConfig adRequestData, String accountId, String accountToken, AdCallback drawVideoListener) {
      return null;
   }

   /**
    * All three timeouts get the same value here; init() must still run before any create method
    * returns an object.
    */
   public TtAdProvider() {
      this.adTimeout = 600000;
      this.fetchTimeout = 600000;
      this.cacheTimeout = 600000;
   }

   @Override
   public com.ixtavio.mobad.ad.activity.ActivityAd createInterstitialAd(Activity activity, String accountId, String accountToken, boolean containDownload, com.ixtavio.mobad.ad.activity.ActivityAdListener bannerAdAdapterListener) {
      LoganLogger.debug(decode(0, 11, 5197), decode(11, 26, 8820) + accountToken);
      if (this.ttAdManager == null) {
         return null;
      } else {
         // The banner wrapper gets an Activity-bound TTAdNative together with the containDownload
         // flag.
         TTAdNative adNative = this.ttAdManager.createAdNative(activity);
         return new BannerExpressAd(activity, accountId, accountToken, adNative, containDownload, bannerAdAdapterListener);
      }
   }

   /**
    * Checks two providers in order, and the first missing one decides the failure message.
    * Example: if the first provider exists and the second does not, the second failure result is
    * cached and returned from then on, even if that provider appears later. The context is read
    * only on the first call.
    */
   @Override
   public AdFactory.AdResult queryResult(Context context) throws IllegalStateException {
      if (this.cachedResult != null) {
         return this.cachedResult;
      } else if (!ProviderAvailability.isProviderAvailable(context, Uri.parse(decode(26, 36, 7203) + context.getPackageName() + decode(36, 52, 5886)))) {
         this.cachedResult = new AdFactory.AdResult(false, decode(52, 141, 1888));
         return this.cachedResult;
      } else if (!ProviderAvailability.isProviderAvailable(context, Uri.parse(decode(141, 151, 4406) + context.getPackageName() + decode(151, 166, 2380)))) {
         this.cachedResult = new AdFactory.AdResult(false, decode(166, 245, 9571));
         return this.cachedResult;
      } else {
         // Both probes passed; success carries an empty message.
         this.cachedResult = new AdFactory.AdResult(true, "");
         return this.cachedResult;
      }
   }

   @Override
   public com.ixtavio.mobad.ad.reward.RewardVideoAd createVideoAd(Context context, String accountId, String accountToken, boolean vertical, com.ixtavio.mobad.ad.reward.AdLoadListener rewardVideoAdAdapterListener) {
      LoganLogger.debug(decode(375, 386, 5732), decode(386, 412, 3072) + accountToken + decode(412, 414, 2847) + this.ttAdManager + decode(414, 415, 7638) + context);
      if (this.ttAdManager == null) {
         return null;
      } else if (!(context instanceof Activity)) {
         LoganLogger.info(decode(415, 426, 5898), decode(426, 470, 4373));
         return null;
      } else {
         // As in createNativeAd, the TTAdNative is created without an Activity, and the Activity
         // reaches only the wrapper.
         TTAdNative adNative = this.ttAdManager.createAdNative(null);
         return new TtRewardVideoAdapter((Activity) context, accountId, accountToken, vertical, adNative, rewardVideoAdAdapterListener);
      }
   }

   @Override
   public com.ixtavio.mobad.ad.interstitial.PopupAd createSplashAd(Activity activity, String accountId, String accountToken, com.ixtavio.mobad.ad.interstitial.PopupAdListener splashAdAdapterListener) {
      LoganLogger.debug(decode(245, 256, 1904), decode(256, 277, 7451) + accountToken);
      if (this.ttAdManager == null) {
         return null;
      } else {
         TTAdNative adNative = this.ttAdManager.createAdNative(activity);
         // The popup path wraps an Activity-bound TTAdNative in InteractionExpressAd.
         return new InteractionExpressAd(activity, accountId, accountToken, adNative, splashAdAdapterListener);
      }
   }

   @Override
   public com.ixtavio.mobad.ad.nativead.FeedAd createFeedAd(Context context, String accountId, String accountToken, int adWidth, int adHeight, com.ixtavio.mobad.ad.nativead.AdRequestParams adRequestParams) {
      LoganLogger.debug(decode(314, 325, 7714), decode(325, 353, 4005) + accountToken + decode(353, 365, 2408) + adHeight + decode(365, 375, 6884) + adWidth);
      if (this.ttAdManager == null) {
         return null;
      } else if (adHeight > 0 && adWidth > 0) {
         String placement = this.channel;
         TTAdNative adNative = this.ttAdManager.createAdNative(context);
         // The loader receives height before width, the reverse of this method's parameter order,
         // and takes the channel from init() as its placement.
         return new TtFeedAdLoader(context, accountId, accountToken, adNative, adHeight, adWidth, placement, adRequestParams);
      } else {
         return null;
      }
   }

   @Override
   public void release() {
   }

   // encoded strings and their decoder
   private static short[] encodedStrings = new short[]{5145, 5145, 5132, 5161, 5134, 5183, 5160, 5164, 5177, 5154, 5183, 8727, 8710, 8721, 8725, 8704, 8721, 8758, 8725, 8730, 8730, 8721, 8710, 8757, 8720, 8782, 7232, 7244, 7245, 7255, 7238, 7245, 7255, 7193, 7180, 7180, 5840, 5802, 5802, 5811, 5771, 5778, 5770, 5783, 5806, 5772, 5777, 5768, 5783, 5786, 5787, 5772, 1800, 1793, 1811, 1856, 1806, 1807, 1812, 1856, 1795, 1807, 1806, 1798, 1801, 1799, 1856, 1808, 1810, 1807, 1814, 1801, 1796, 1797, 1810, 1856, 1801, 1806, 1856, 1805, 1793, 1806, 1801, 1798, 1797, 1811, 1812, 1882, 1856, 1795, 1807, 1805, 1870, 1794, 1817, 1812, 1797, 1796, 1793, 1806, 1795, 1797, 1870, 1811, 1796, 1803, 1870, 1807, 1808, 1797, 1806, 1793, 1796, 1811, 1796, 1803, 1870, 1805, 1813, 1804, 1812, 1801, 1808, 1810, 1807, 1870, 1844, 1844, 1837, 1813, 1804, 1812, 1801, 1840, 1810, 1807, 1814, 1801, 1796, 1797, 1810, 4437, 4441, 4440, 4418, 4435, 4440, 4418, 4364, 4377, 4377, 2402, 2328, 2328, 2314, 2341, 2336, 2345, 2332, 2366, 2339, 2362, 2341, 2344, 2345, 2366, 9483, 9474, 9488, 9539, 9485, 9484, 9495, 9539, 9472, 9484, 9485, 9477, 9482, 9476, 9539, 9491, 9489, 9484, 9493, 9482, 9479, 9478, 9489, 9539, 9482, 9485, 9539, 9486, 9474, 9485, 9482, 9477, 9478, 9488, 9495, 9561, 9539, 9472, 9484, 9486, 9549, 9473, 9498, 9495, 9478, 9479, 9474, 9485, 9472, 9478, 9549, 9488, 9479, 9480, 9549, 9484, 9491, 9478, 9485, 9474, 9479, 9488, 9479, 9480, 9549, 9527, 9527, 9509, 9482, 9487, 9478, 9523, 9489, 9484, 9493, 9482, 9479, 9478, 9489, 1828, 1828, 1841, 1812, 1843, 1794, 1813, 1809, 1796, 1823, 1794, 7544, 7529, 7550, 7546, 7535, 7550, 7506, 7541, 7535, 7550, 7529, 7528, 7535, 7538, 7535, 7538, 7546, 7543, 7514, 7551, 7457, 766, 766, 747, 718, 745, 728, 719, 715, 734, 709, 728, 7356, 7341, 7354, 7358, 7339, 7354, 7318, 7345, 7339, 7354, 7341, 7340, 7339, 7350, 7339, 7350, 7358, 7347, 7305, 7350, 7355, 7354, 7344, 7326, 7355, 7397, 7798, 7798, 7779, 7750, 7777, 7760, 7751, 7747, 7766, 7757, 7760, 4038, 4055, 4032, 4036, 4049, 4032, 4075, 4036, 4049, 4044, 4051, 4032, 4068, 4033, 4051, 4036, 4043, 4038, 4032, 4068, 4033, 3973, 4053, 4042, 4054, 4044, 4033, 3999, 2372, 2376, 2305, 2309, 2319, 2336, 2317, 2305, 2319, 2304, 2332, 2386, 6856, 6797, 6793, 6787, 6835, 6797, 6784, 6800, 6796, 6878, 5680, 5680, 5669, 5632, 5671, 5654, 5633, 5637, 5648, 5643, 5654, 3171, 3186, 3173, 3169, 3188, 3173, 3104, 3186, 3173, 3191, 3169, 3186, 3172, 3104, 3190, 3177, 3172, 3173, 3183, 3104, 3184, 3183, 3187, 3145, 3172, 3130, 2867, 2879, 7674, 5982, 5982, 5963, 5998, 5961, 6008, 5999, 5995, 6014, 5989, 6008, 4470, 4455, 4464, 4468, 4449, 4464, 4405, 4455, 4464, 4450, 4468, 4455, 4465, 4405, 4451, 4476, 4465, 4464, 4474, 4405, 4471, 4448, 4449, 4405, 4470, 4474, 4475, 4449, 4464, 4461, 4449, 4405, 4475, 4474, 4449, 4405, 4436, 4470, 4449, 4476, 4451, 4476, 4449, 4460, 8373, 8373, 8352, 8325, 8354, 8339, 8324, 8320, 8341, 8334, 8339, 6380, 6397, 6378, 6382, 6395, 6378, 6364, 6399, 6371, 6382, 6396, 6375, 6350, 6379, 6325, 1761, 1841, 1841, 1828, 1793, 1830, 1815, 1792, 1796, 1809, 1802, 1815, 816, 823, 816, 813, 889, 824, 809, 809, 784, 829, 889, 827, 812, 813, 889, 816, 823, 816, 813, 828, 829, 3200, 3200, 3221, 3248, 3223, 3238, 3249, 3253, 3232, 3259, 3238, 3649, 3654, 3649, 3676, 3592, 3657, 3672, 3672, 3681, 3660, 3602};

   /**
    * Produces e - s chars by XOR-ing encodedStrings[s] through encodedStrings[e - 1] with k. The
    * slices used above sit side by side in the table, for example 496 to 497 yields a single
    * character. An index outside the table throws ArrayIndexOutOfBoundsException, and e less than
    * s throws NegativeArraySizeException.
    */
   private static String decode(int s, int e, int k) {
      char[] c = new char[e - s];

      for(int i = 0; i < e - s; ++i) {
         c[i] = (char)(encodedStrings[s + i] ^ k);
      }

      return new String(c);
   }
}

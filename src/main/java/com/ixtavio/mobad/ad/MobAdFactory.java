/*
 * The ad SDK's entry point: four init overloads that differ in their test environment, phone state
 * and logger options, an availability check, and destroy. Each create method binds an ad position,
 * given as codeId, to a listener, request parameters or a callback, and returns that format's
 * handle.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdTypeParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;

/**
 * The ad SDK: init, state and one create method per ad format.
 */
public interface MobAdFactory {
    /**
     * The simplest init, with only a context and an app id.
     */
    void initSdkDefault(Context context, String appId);

    void initSdk(Context context, String appId, boolean testEnv, boolean readPhoneStateOnly);

    void initSdkWithListener(Context context, String appId, AdLogger logger);

    /**
     * The widest init, taking every option that the other three take.
     */
    void initSdkWithOptions(Context context, String appId, boolean testEnv, boolean readPhoneStateOnly, AdLogger logger);

    boolean isSdkAvailable();

    /**
     * Popup, activity, interstitial, reward and full-screen ads need an Activity; the other
     * formats accept any Context.
     */
    PopupAd createPopupAd(Activity activity, String codeId, PopupAdListener listener);

    ActivityAd createActivityAd(Activity activity, String codeId, ActivityAdListener listener);

    InterstitialAd createInterstitialAd(Activity activity, String codeId, InterstitialAdListener listener);

    /**
     * Returns a ContentAd, whose listener gets the loaded list of content items.
     */
    ContentAd createNativeAd(Context context, String codeId, String version, ContentAd.ContentAdListener listener);

    NativeAd createBannerAd(Context context, String codeId, NativeAd.NativeAdListener listener);

    RewardVideoAd createDrawAd(Context context, String codeId, AdLoadListener listener);

    /**
     * Takes request parameters and no listener.
     */
    FeedAd createAdLoader(Context context, String codeId, AdRequestParams params);

    /**
     * Reward and full-screen video both return an AdResult and take material along with the
     * listener.
     */
    AdResult createRewardVideoAd(Activity activity, String codeId, AdListener listener, AdMaterial material);

    AdResult createFullScreenVideoAd(Activity activity, String codeId, AdListener listener, AdMaterial material);

    NativeAd createNativeTemplateAd(Context context, String codeId, int adType, AdTypeParams params);

    /**
     * Builds a TemplateAd from a request config and a callback.
     */
    TemplateAd createSplashAdWithTimeout(Context context, String codeId, AdRequestConfig config, AdCallback callback);

    void destroy(Context context);
}

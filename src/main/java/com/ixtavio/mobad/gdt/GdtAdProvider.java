package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;

/**
 * AdFactory adapter over the GDT ad network (channel 3). Every create method returns null until
 * init() has given the app id; the position id of the network comes with each request.
 */
public final class GdtAdProvider implements AdFactory {
    private String appId;
    private String channel;

    /**
     * Only the first init takes effect, as for the TT channel.
     */
    @Override
    public void init(Context context, String appid, String appName, String channel, boolean isDebug) {
        if (this.appId == null) {
            this.appId = appid;
            this.channel = channel;
        }
    }

    /**
     * No host provider is checked for this network, so it always registers.
     */
    @Override
    public AdFactory.AdResult queryResult(Context context) {
        return new AdFactory.AdResult(true, "");
    }

    @Override
    public com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String posId, String token, boolean isPortrait, AdMaterial adMaterial, AdListener adListener) {
        return appId == null ? null : new SplashAdController(activity, posId, token, adMaterial, adListener);
    }

    /**
     * The channel from the first init names the source of the native ads, as for the TT channel.
     */
    @Override
    public FeedAd createFeedAd(Context context, String posId, String token, int screenWidth, int screenHeight, AdRequestParams adRequestParams) {
        return appId == null ? null : new GdtNativeAd(context, posId, token, channel, adRequestParams);
    }

    @Override
    public PopupAd createSplashAd(Activity activity, String posId, String token, PopupAdListener popupAdListener) {
        return appId == null ? null : new GdtInterstitialAd(activity, appId, posId, token, 0, popupAdListener);
    }

    /**
     * The network's interstitial serves the popup only; interstitial videos come from other channels.
     */
    @Override
    public InterstitialAd createNativeAd(Activity activity, String posId, String token, boolean isPortrait, InterstitialAdListener interstitialAdListener) {
        return null;
    }

    @Override
    public TemplateAd createDrawAd(Context context, AdRequestConfig adRequestConfig, String posId, String token, AdCallback adCallback) {
        return appId == null ? null : new GdtNativeExpressAd(context, adRequestConfig, appId, posId, token, adCallback);
    }

    @Override
    public RewardVideoAd createVideoAd(Context context, String posId, String token, boolean isPortrait, AdLoadListener adLoadListener) {
        return appId == null ? null : new GdtRewardVideoAd(context, posId, appId, token, 0, adLoadListener);
    }

    /**
     * The flag turns on the banner's own refresh, as it turns on the TT banner's carousel.
     */
    @Override
    public ActivityAd createInterstitialAd(Activity activity, String posId, String token, boolean isPortrait, ActivityAdListener adLoadListener) {
        return appId == null ? null : new GdtBannerAd(activity, posId, token, isPortrait, adLoadListener);
    }

    @Override
    public void release() {
    }
}

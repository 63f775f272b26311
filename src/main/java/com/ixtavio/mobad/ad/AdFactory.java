/*
 * Defines the contract for an ad provider. init sets it up with application credentials and a
 * carrier flag, and queryResult reports status as an AdResult. A set of factory methods each
 * create one kind of ad object for a placement id and token, delivering events through the
 * supplied listener or callback, and release tears the provider down. Only signatures are
 * declared, so no behavior or call order is enforced here.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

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

public interface AdFactory
{
    public void init(Context context, String appId, String channel, String appSecretKey, boolean enableCarrier);

    public AdResult queryResult(Context context);

    /**
     * Returns the splash package's AdResult rather than the nested AdResult below; the two types
     * share a simple name, so the fully qualified name is needed.
     */
    public com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String posId, String token, boolean isPortrait, AdMaterial adMaterial, AdListener adListener);

    public FeedAd createFeedAd(Context context, String posId, String token, int screenWidth, int screenHeight, AdRequestParams adRequestParams);

    public PopupAd createSplashAd(Activity activity, String posId, String token, PopupAdListener popupAdListener);

    public InterstitialAd createNativeAd(Activity activity, String posId, String token, boolean isPortrait, InterstitialAdListener interstitialAdListener);

    public TemplateAd createDrawAd(Context context, AdRequestConfig adRequestConfig, String posId, String token, AdCallback adCallback);

    public RewardVideoAd createVideoAd(Context context, String posId, String token, boolean isPortrait, AdLoadListener adLoadListener);

    public ActivityAd createInterstitialAd(Activity activity, String posId, String token, boolean isPortrait, ActivityAdListener adLoadListener);

    public void release();

    /**
     * An immutable pair of a success flag and a message; both fields are final and set only in the
     * constructor, with message stored as given, null included.
     */
    public final class AdResult
    {
        public final boolean success;
        public final String message;

        public AdResult(boolean success, String message)
        {
            this.success = success;
            this.message = message;
        }
    }
}

/*
 * Creates the ad objects handed to SDK users. Each factory method wraps its arguments in a loader
 * and gives it the same four shared pieces held here: the request item, the channel strategy list,
 * the fallback strategy and the provider registry. init and release do nothing, and queryResult
 * reports success without looking at the context, so the constructor alone prepares the factory.
 */
package com.ixtavio.mobad.factory;

import android.app.Activity;
import android.content.Context;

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
import com.ixtavio.mobad.factory.loader.ActivityAdLoader;
import com.ixtavio.mobad.factory.loader.ActivityAdView;
import com.ixtavio.mobad.factory.loader.ContextAdLoader;
import com.ixtavio.mobad.factory.loader.FeedAdLoader;
import com.ixtavio.mobad.factory.loader.InterstitialAdLoader;
import com.ixtavio.mobad.factory.loader.RewardAdLoader;
import com.ixtavio.mobad.factory.loader.SplashAdLoader;
import com.ixtavio.mobad.factory.loader.request.AdRequestItem;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.List;

public final class AdSdkFactory implements AdFactory {
    /**
     * Passed to every loader created here; assigned only in the constructor.
     */
    private AdRequestItem requestItem;
    private final List<ChannelStrategyEntry> channelStrategies;
    private final ChannelStrategyEntry fallbackStrategy;
    private final ProviderRegistry providerRegistry;

    /**
     * Performs no setup; all state this factory uses arrives through the constructor.
     */
    @Override
    public final void init(Context context, String appId, String channel, String appSecretKey, boolean enableCarrier) {
    }

    @Override
    public final void release() {
    }

    /**
     * Stores the four collaborators without checks, so null values reach every loader as given.
     */
    public AdSdkFactory(AdRequestItem requestItem, List<ChannelStrategyEntry> channelStrategies, ChannelStrategyEntry fallbackStrategy,
                        ProviderRegistry providerRegistry) {
        this.requestItem = requestItem;
        this.channelStrategies = channelStrategies;
        this.fallbackStrategy = fallbackStrategy;
        this.providerRegistry = providerRegistry;
    }

    /**
     * Returns a FeedAdLoader typed as TemplateAd; adRequestConfig and adCallback go straight to
     * it.
     */
    @Override
    public final TemplateAd createDrawAd(Context context, AdRequestConfig adRequestConfig, String positionId,
                                         String token, AdCallback adCallback) {
        // The token argument is not forwarded to the loader.
        return new FeedAdLoader(context, adRequestConfig, positionId, this.requestItem, adCallback, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    @Override
    public final InterstitialAd createNativeAd(Activity activity, String positionId, String token, boolean isPortrait, InterstitialAdListener interstitialAdListener) {
        // The InterstitialAd is an ActivityAdLoader. Here isPortrait is forwarded, while token is dropped.
        return new ActivityAdLoader(activity, positionId, this.requestItem, interstitialAdListener, isPortrait, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    @Override
    public final ActivityAd createInterstitialAd(Activity activity, String positionId, String token, boolean isPortrait, ActivityAdListener activityAdListener) {
        // Here isPortrait and token are both dropped. The result is an InterstitialAdLoader typed as
        // ActivityAd.
        return new InterstitialAdLoader(activity, positionId, this.requestItem, activityAdListener, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    @Override
    public final RewardVideoAd createVideoAd(Context context, String positionId, String token, boolean isPortrait, AdLoadListener adLoadListener) {
        // The isPortrait flag and token are not forwarded.
        return new RewardAdLoader(context, positionId, this.requestItem, adLoadListener, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    @Override
    public final FeedAd createFeedAd(Context context, String positionId, String token, int screenWidth, int screenHeight, AdRequestParams adRequestParams) {
        // The screenWidth and screenHeight arguments, along with token, are not used. Sizing comes
        // only from adRequestParams.
        return new ContextAdLoader(context, positionId, this.requestItem, adRequestParams, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    /**
     * Always returns a successful result with an empty message, whatever context is given.
     */
    @Override
    public final AdResult queryResult(Context context) {
        return new AdResult(true, "");
    }

    /**
     * Returns a SplashAdLoader typed as PopupAd; token is not forwarded.
     */
    @Override
    public final PopupAd createSplashAd(Activity activity, String positionId, String token, PopupAdListener popupAdListener) {
        return new SplashAdLoader(activity, positionId, this.requestItem, popupAdListener, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }

    /**
     * Returns an ActivityAdView typed as the splash AdResult.
     */
    @Override
    public final com.ixtavio.mobad.ad.splash.AdResult createRewardVideoAd(Activity activity, String positionId, String token, boolean isPortrait, AdMaterial adMaterial, AdListener adListener) {
        // The isPortrait flag and adMaterial are forwarded, but token is not.
        return new ActivityAdView(activity, positionId, this.requestItem, isPortrait, adMaterial, adListener, this.channelStrategies, this.fallbackStrategy, this.providerRegistry);
    }
}

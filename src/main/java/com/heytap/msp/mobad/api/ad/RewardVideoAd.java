/*
 * Wraps the SDK reward video ad, made by the factory's createDrawAd with itself as listener, and
 * maps SDK events to the app's reward listener: ready to success, dismissed to landing page close,
 * while show and closed are not passed on. Load and destroy do nothing without an ad, and isReady
 * is then false.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.ixtavio.mobad.ad.reward.AdLoadListener;

/**
 * Reward video ad of the API, over the SDK's reward video ad. The load timeout comes from the
 * SDK's strategy.
 */
public class RewardVideoAd implements AdLoadListener {
    private final IRewardVideoAdListener listener;
    private final com.ixtavio.mobad.ad.reward.RewardVideoAd ad;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        // Set before the ad is created, so events raised during creation find it; the callbacks
        // don't check for null, so the listener must not be null.
        this.listener = listener;
        this.ad = MobAdManager.getInstance().getFactory().createDrawAd(context, posId, this);
    }

    public void loadAd(RewardVideoAdParams params) {
        if (ad != null) {
            ad.loadAd();
        }
    }

    public boolean isReady() {
        return ad != null && ad.isAdReady();
    }

    public void destroyAd() {
        if (ad != null) {
            ad.destroyAd();
        }
    }

    @Override
    public void onAdReady() {
        listener.onAdSuccess();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        // Both failure overloads fire, the one with the code first.
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick(long time) {
        // The click time from the SDK is passed through unchanged, as is the close time in
        // onVideoClosed.
        listener.onAdClick(time);
    }

    @Override
    public void onVideoStart() {
        listener.onVideoPlayStart();
    }

    @Override
    public void onVideoComplete() {
        listener.onVideoPlayComplete();
    }

    @Override
    public void onVideoError(String msg) {
        listener.onVideoPlayError(msg);
    }

    @Override
    public void onVideoClosed(long time) {
        listener.onVideoPlayClose(time);
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onLandingPageOpen() {
        listener.onLandingPageOpen();
    }

    @Override
    public void onAdDismissed() {
        listener.onLandingPageClose();
    }

    @Override
    public void onReward(Object... objects) {
        listener.onReward(objects);
    }
}

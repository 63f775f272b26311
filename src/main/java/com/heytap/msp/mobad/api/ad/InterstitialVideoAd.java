/*
 * Wraps the SDK interstitial ad, created with itself as listener, and passes every SDK event
 * straight to the app's listener; load, show and destroy do nothing when the factory gave no ad.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;

/**
 * Interstitial video ad of the API, over the SDK's interstitial ad.
 */
public class InterstitialVideoAd implements InterstitialAdListener {
    private final IInterstitialVideoAdListener listener;
    private final InterstitialAd ad;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        // The listener is set before the ad is created, so events raised while the SDK builds the
        // ad already reach it; the callbacks don't check for null, so a null listener throws on
        // the first event.
        this.listener = listener;
        this.ad = MobAdManager.getInstance().getFactory().createInterstitialAd(activity, posId, this);
    }

    public void loadAd() {
        if (ad != null) {
            ad.loadAd();
        }
    }

    public void showAd() {
        if (ad != null) {
            ad.show();
        }
    }

    public void destroyAd() {
        if (ad != null) {
            ad.destroyAd();
        }
    }

    @Override
    public void onAdReady() {
        listener.onAdReady();
    }

    @Override
    public void onAdShow() {
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        listener.onAdClick();
    }

    @Override
    public void onAdClosed() {
        listener.onAdClose();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        // Both failure overloads are called, the one with the code first.
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }

    @Override
    public void onVideoComplete() {
        listener.onVideoPlayComplete();
    }
}

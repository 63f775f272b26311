/*
 * Interstitial video base bound to one listener. Unlike BaseInterstitialAd, marking the ad loaded
 * and announcing it ready are separate calls, notifyAdLoaded and notifyAdReady, so a subclass
 * reports each step itself.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of the interstitial video ads: the load and show state, and the listener's events.
 */
public abstract class BaseInterstitialAdAdapter extends LoadStateAdapter implements InterstitialAd {
    private final InterstitialAdListener listener;

    public BaseInterstitialAdAdapter(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getInterstitialLoadParam());
    }

    @Override
    public final void show() {
        showLoaded();
    }

    @Override
    final boolean showCurrent() {
        return showAd();
    }

    protected boolean showAd() {
        return false;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onAdFailed(errorCode, errorMsg);
    }

    protected final void notifyAdLoaded() {
        markLoaded(listener);
    }

    protected final void notifyAdReady() {
        listener.onAdReady();
    }

    /**
     * Goes straight to onAdFailed without passing through the load state.
     */
    protected final void notifyAdError(int errorCode, String errorMsg) {
        listener.onAdFailed(errorCode, errorMsg);
    }

    protected final void notifyAdShow() {
        listener.onAdShow();
    }

    protected final void notifyAdClick() {
        listener.onAdClick();
    }

    protected final void notifyAdClosed() {
        // The state is completed before the listener hears the close.
        notifyCompleted();
        listener.onAdClosed();
    }

    protected final void notifyVideoComplete() {
        listener.onVideoComplete();
    }
}

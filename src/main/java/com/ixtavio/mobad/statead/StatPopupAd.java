package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of the popup interstitial ads: the load and show state and the listener's events. A
 * subclass loads in startLoad and shows in showAd.
 */
public abstract class StatPopupAd extends LoadStateAdapter implements PopupAd {
    private final PopupAdListener listener;

    public StatPopupAd(PopupAdListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a load with the interstitial timeout; the config names no extra.
     */
    @Override
    protected final boolean loadAd(String config) {
        loadAd(AdBlocker.getInstance().getInterstitialTimeout());
        return true;
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {
        return isValid(adId) || startLoad(adId, timeout);
    }

    protected abstract boolean startLoad(String adId, int extra);

    protected abstract boolean isValid(String adId);

    @Override
    public final void show() {
        showLoaded();
    }

    @Override
    final boolean showCurrent() {
        return showAd();
    }

    protected abstract boolean showAd();

    @Override
    public void release() {
        destroyAd();
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }

    protected final void notifyAdLoaded() {
        markLoaded(listener);
    }

    protected final void notifyPopupReady() {
        listener.onAdReady();
    }

    protected final void notifyAdShown() {
        listener.onAdShown();
    }

    protected final void notifyPopupClosed() {
        notifyCompleted();
        listener.onAdClosed();
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }
}

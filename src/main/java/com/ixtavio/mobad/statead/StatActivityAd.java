package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of the banner ads: the load state and the listener's events. A subclass loads in
 * startLoad; an ad id that isValid still names a loaded ad keeps it.
 */
public abstract class StatActivityAd extends LoadStateAdapter implements ActivityAd {
    private final ActivityAdListener listener;

    public StatActivityAd(ActivityAdListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a load with the banner timeout; the config names no extra.
     */
    @Override
    protected final boolean loadAd(String config) {
        loadAd(AdBlocker.getInstance().getBannerTimeout());
        return true;
    }

    @Override
    protected final boolean loadAd(String adId, int timeout) {
        return isValid(adId) || startLoad(adId, timeout);
    }

    protected abstract boolean startLoad(String adId, int extra);

    protected abstract boolean isValid(String adId);

    @Override
    public View getAdView() {
        return getView();
    }

    @Override
    public void release() {
        destroyAd();
    }

    @Override
    final boolean showCurrent() {
        return true;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }

    protected final void notifyAdLoaded() {
        markLoaded(listener);
    }

    protected final void notifyAdReady() {
        listener.onAdReady();
    }

    protected final void notifyAdShown() {
        showLoaded();
        listener.onAdShown();
    }

    protected final void notifyAdClicked() {
        listener.onAdClicked();
    }

    protected final void notifyAdClosed() {
        notifyCompleted();
        listener.onAdClosed();
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }
}

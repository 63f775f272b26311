package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of a network's splash ad that renders itself: loads in renderAd within the splash
 * timeout and reports through the handle methods.
 */
public abstract class BaseSplashAd extends LoadStateAdapter implements AdResult {
    private final AdListener listener;

    public BaseSplashAd(AdListener listener) {
        this.listener = listener;
    }

    public abstract View getAdView();

    public abstract int getType();

    protected abstract boolean renderAd(String adId);

    @Override
    protected final boolean doLoad(String adId) {
        return renderAd(adId);
    }

    @Override
    public View getView() {
        return getAdView();
    }

    @Override
    public void load() {
        loadAd(AdBlocker.getInstance().getSplashTimeout());
    }

    @Override
    public void destroy() {
        destroyAd();
    }

    @Override
    final boolean showCurrent() {
        return true;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onFail(errorCode, errorMsg);
    }

    protected final void handleLoaded() {
        markLoaded(listener);
    }

    protected final void reportExposure(String extra) {
        showLoaded();
        listener.onSuccess();
    }

    protected final void handleClick() {
        listener.onAdClick();
    }

    protected final void handleDismiss() {
        notifyCompleted();
        listener.onDismiss();
    }

    protected final void handleError(int errorCode, String errorMsg) {
        if (getStatus() == Constants.LOADING) {
            notifyLoadFailed(errorCode, errorMsg);
        } else {
            listener.onFail(errorCode, errorMsg);
        }
    }
}

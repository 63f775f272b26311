package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.splash.AdListener;

/**
 * Base of a network's splash ad that renders itself: the splash adapter base under the names
 * its subclasses call, loading in renderAd.
 */
public abstract class BaseSplashAd extends BaseSplashAdAdapter {

    public BaseSplashAd(AdListener listener) {
        super(listener);
    }

    public abstract int getType();

    protected abstract boolean renderAd(String adId);

    @Override
    protected final boolean doLoad(String adId) {
        return renderAd(adId);
    }

    protected final void handleLoaded() {
        stopLoadTimer();
    }

    protected final void reportExposure(String extra) {
        notifyExposure(extra);
    }

    protected final void handleClick() {
        listener.onAdClick();
    }

    protected final void handleDismiss() {
        notifyClose();
    }

    protected final void handleError(int errorCode, String errorMsg) {
        if (getStatus() == Constants.LOADING) {
            notifyLoadFailed(errorCode, errorMsg);
        } else {
            listener.onFail(errorCode, errorMsg);
        }
    }
}

/*
 * Connects a banner's load state to its ActivityAdListener. The network subclass loads in loadAd
 * and calls the notify methods, which update the inherited state and then tell the listener. Loads
 * use the banner timeout from AdBlocker, and showCurrent reports success without doing anything.
 */
package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of a network's banner: loads in loadAd(String) and reports its events.
 */
public abstract class BaseActivityAdAdapter extends LoadStateAdapter implements ActivityAd {
    private final ActivityAdListener listener;

    public BaseActivityAdAdapter(ActivityAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadWithConfig() {
        loadAd(AdBlocker.getInstance().getBannerTimeout());
    }

    @Override
    public View getAdView() {
        return getView();
    }

    public void destroy() {
        destroyAd();
    }

    /**
     * release and destroy both end in destroyAd, so a subclass that overrides destroy is still
     * reached through release.
     */
    @Override
    public void release() {
        destroy();
    }

    @Override
    final boolean showCurrent() {
        return true;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }

    public final void notifyLoaded() {
        markLoaded(listener);
        listener.onAdReady();
    }

    public final void notifyShow() {
        showLoaded();
        listener.onAdShown();
    }

    public final void notifyClick() {
        listener.onAdClicked();
    }

    public final void notifyClose() {
        notifyCompleted();
        listener.onAdClosed();
    }

    /**
     * A failure while loading fails the load; a later one is reported as it is.
     */
    public final void notifyError(int errorCode, String errorMsg) {
        // Example: an error while LOADING fails the load and reaches the listener through
        // onLoadFailed, while the same error after loading goes straight to onError.
        if (getStatus() == Constants.LOADING) {
            notifyLoadFailed(errorCode, errorMsg);
        } else {
            listener.onError(errorCode, errorMsg);
        }
    }
}

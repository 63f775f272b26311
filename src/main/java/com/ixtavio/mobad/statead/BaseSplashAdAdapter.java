/*
 * Connects a network's splash ad to LoadStateAdapter. load starts a load with the splash timeout,
 * which reaches the subclass through doLoad. stopLoadTimer marks the ad loaded, notifyExposure
 * moves it to shown before onSuccess, and notifyClose completes it before onDismiss.
 */
package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of a network's splash ad: loads in doLoad within the splash timeout, which
 * stopLoadTimer ends once the ad is there.
 */
public abstract class BaseSplashAdAdapter extends LoadStateAdapter implements AdResult {
    /**
     * Package-private so that BaseSplashAd can call it directly; it must be non-null, since no
     * callback checks it.
     */
    final AdListener listener;

    public BaseSplashAdAdapter(AdListener listener) {
        this.listener = listener;
    }

    public abstract View getAdView();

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
        // The splash counts as shown when it is exposed, so the show step always succeeds.
        return true;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onFail(errorCode, errorMsg);
    }

    protected final void stopLoadTimer() {
        markLoaded(listener);
    }

    protected final void notifyExposure(String extra) {
        showLoaded();
        listener.onSuccess();
    }

    protected final void notifyClose() {
        notifyCompleted();
        listener.onDismiss();
    }
}

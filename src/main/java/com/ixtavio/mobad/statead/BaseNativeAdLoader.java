/*
 * Native feed base that reports to an AdRequestParams. Failures go through onAdFailed, and on a
 * load the listener gets the ads before the state is marked loaded with the subclass's condition.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of a network's native feed: loads in loadAd(String) and hands the loaded ads to the
 * listener.
 */
public abstract class BaseNativeAdLoader extends LoadStateAdapter implements FeedAd {
    private final AdRequestParams listener;

    public BaseNativeAdLoader(AdRequestParams listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getFeedLoadParam());
    }

    public abstract int getAdType();

    public void release() {
        destroyAd();
    }

    @Override
    final boolean showCurrent() {
        return false;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onAdFailed(errorCode, errorMsg);
    }

    @SuppressWarnings("unchecked")
    protected final void notifyLoaded(Callable<Boolean> result, List ads) {
        listener.onAdLoaded(ads);
        markLoaded(result, listener);
    }
}

package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.AdRequestParams;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of a network's native ad list that reports under its own names.
 */
public abstract class BaseNativeAd extends BaseNativeAdLoader {
    public BaseNativeAd(AdRequestParams listener) {
        super(listener);
    }

    public void destroy() {
        destroyAd();
    }

    protected final void notifyAdsLoaded(Callable<Boolean> result, List ads) {
        notifyLoaded(result, ads);
    }

    protected final void notifyLoadError(int errorCode, String errorMsg) {
        notifyLoadFailed(errorCode, errorMsg);
    }
}

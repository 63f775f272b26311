/*
 * Ties the template-ad load state to an AdCallback, so load failures, loads and the per-view
 * events a network subclass reports all end up on the callback. On a load the state is marked
 * loaded first, and then each AdViewHolder is rendered; the subclass reports the outcome with
 * notifyRenderSuccess or notifyRenderFail. showCurrent returns false.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;
import com.ixtavio.mobad.ad.nativead.AdErrorInfo;
import com.ixtavio.mobad.ad.nativead.AdViewHolder;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the native template ads: the load state; each loaded view is rendered and reported
 * through the callback.
 */
public abstract class BaseAdAdapter extends LoadStateAdapter implements TemplateAd {
    private final AdCallback callback;

    public BaseAdAdapter(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getTemplateLoadParam());
    }

    @Override
    final boolean showCurrent() {
        return false;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        // A callback that is also an AdLoaderBase hears the failure as a load failure. Any other
        // callback gets a render failure with a null holder, because no view exists yet.
        if (callback instanceof AdLoaderBase) {
            ((AdLoaderBase) callback).onAdFailed(errorCode, errorMsg);
        } else {
            callback.onRenderFail(new AdErrorInfo(errorCode, errorMsg), null);
        }
    }

    protected final void notifyAdLoaded(List<AdViewHolder> holders) {
        markLoaded(callback);
        // holders must not be null, since the loop would throw after the state has already been
        // marked loaded.
        for (AdViewHolder holder : holders) {
            holder.render();
        }
    }

    /**
     * The views have loaded once the condition, run on the state machine, holds.
     */
    protected final void notifyLoadSuccess(Callable<Boolean> result, List<AdViewHolder> holders) {
        markLoaded(result, callback);
        for (AdViewHolder holder : holders) {
            holder.render();
        }
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getRequestType() {
        return 0;
    }

    public void release() {
        destroyAd();
    }

    protected final void notifyAdFailed(int errorCode, String errorMsg) {
        notifyLoadFailed(errorCode, errorMsg);
    }

    protected final void notifyAdShow(AdViewHolder holder) {
        callback.onAdShow(holder);
    }

    protected final void notifyAdClick(AdViewHolder holder) {
        callback.onAdClick(holder);
    }

    protected final void notifyAdClosed(AdViewHolder holder) {
        callback.onAdClosed(holder);
    }

    protected final void notifyRenderSuccess(AdViewHolder holder) {
        callback.onRenderSuccess(holder);
    }

    protected final void notifyRenderFail(AdErrorInfo errorInfo, AdViewHolder holder) {
        callback.onRenderFail(errorInfo, holder);
    }
}

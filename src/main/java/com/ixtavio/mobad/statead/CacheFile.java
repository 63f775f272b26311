package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.concurrent.Callable;

/**
 * Base of the SDK's own splash ad: the load state and the listener's events. A subclass starts
 * its load in show(String) through loadWithTimeout, loads in loadAd(String, int) and hands over
 * its view in showAdView.
 */
public abstract class CacheFile extends LoadStateAdapter implements AdResult {
    private final AdListener listener;

    public CacheFile(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads for the slot unless checkPreloadCondition finds its ad already loaded.
     */
    @Override
    public void load() {
        String slotId = AdBlocker.getInstance().getSlotId();
        if (!checkPreloadCondition(slotId)) {
            show(slotId);
        }
    }

    protected abstract boolean checkPreloadCondition(String slotId);

    public abstract void show(String reportParams);

    public abstract android.view.View showAdView();

    @Override
    public android.view.View getView() {
        return showAdView();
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

    protected final void notifyLoadSuccess(Callable<Boolean> result) {
        markLoaded(result, listener);
    }

    protected final void postShow(Runnable task) {
        post(task);
    }

    protected final void notifyExpose() {
        showLoaded();
        listener.onSuccess();
    }

    protected final void notifyClick(String code) {
        listener.onAdClick();
    }

    protected final void notifyClose() {
        notifyCompleted();
        listener.onDismiss();
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        listener.onFail(errorCode, errorMsg);
    }
}

package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * Base of the multi-channel splash ad: the load state and the listener's events. A subclass
 * loads in loadAd(String, int); getMode is 1 while it loads.
 */
public abstract class BaseStateAd extends LoadStateAdapter implements AdResult {
    private final AdListener listener;

    public BaseStateAd(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads with the splash timeout unless canHandle takes the slot.
     */
    @Override
    public void load() {
        if (!canHandle(AdBlocker.getInstance().getSlotId())) {
            loadAd(AdBlocker.getInstance().getSplashTimeout());
        }
    }

    protected abstract boolean canHandle(String slotId);

    public abstract int getAdType();

    public final int getMode() {
        return getStatus();
    }

    public void release() {
        destroyAd();
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    final boolean showCurrent() {
        return true;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onFail(errorCode, errorMsg);
    }

    protected final void notifyReady() {
        markLoaded(listener);
        // Posted after the loaded state, so the listener sees the ad ready.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    protected final void notifyShow() {
        showLoaded();
        listener.onAdShow();
    }

    protected final void notifyClose() {
        notifyCompleted();
        listener.onDismiss();
    }

    protected final void notifyResult(String result) {
        listener.onResult(result);
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        listener.onFail(errorCode, errorMsg);
    }
}

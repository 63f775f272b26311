/*
 * Popup interstitial base tied to one PopupAdListener. The network subclass loads in loadAd, shows
 * through show, showLoaded and its own showAd, and reports ready, shown, close and errors through
 * the notify methods.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.concurrent.Callable;

/**
 * Base of a network's popup interstitial: loads in loadAd(String) within its load timeout, shows
 * in showAd and reports its events.
 */
public abstract class BasePopupAdAdapter extends LoadStateAdapter implements PopupAd {
    private final PopupAdListener listener;
    private final int loadTimeout;

    public BasePopupAdAdapter(int loadTimeout, PopupAdListener listener) {
        this.loadTimeout = loadTimeout;
        this.listener = listener;
    }

    @Override
    public void loadWithConfig() {
        // A positive constructor timeout is used as given, while a timeout of 0 or less falls back
        // to AdBlocker's interstitial timeout.
        loadAd(loadTimeout > 0 ? loadTimeout : AdBlocker.getInstance().getInterstitialTimeout());
    }

    @Override
    public final void show() {
        showLoaded();
    }

    @Override
    final boolean showCurrent() {
        return showAd();
    }

    protected boolean showAd() {
        return false;
    }

    public void destroy() {
        destroyAd();
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onError(errorCode, errorMsg);
    }

    protected final void notifyLoaded(Callable<Boolean> result) {
        markLoaded(result, listener);
        listener.onAdReady();
    }

    protected final void notifyShow() {
        listener.onAdShown();
    }

    /**
     * The popup's listener hears no clicks; the network handles the click itself.
     */
    protected final void notifyClick() {
    }

    protected final void notifyClose() {
        // The state is completed before the listener hears the close.
        notifyCompleted();
        listener.onAdClosed();
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        // While LOADING, an error fails the load and reaches onError through onLoadFailed; later
        // errors go to onError at once.
        if (getStatus() == Constants.LOADING) {
            notifyLoadFailed(errorCode, errorMsg);
        } else {
            listener.onError(errorCode, errorMsg);
        }
    }
}

/*
 * Banner whose view is the container a subclass returns, so getAdView gives that container. Its
 * notifyAd methods are aliases for the base's load, show, click and close events.
 */
package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.activity.ActivityAdListener;

/**
 * Base of a network's banner that shows in its own container view.
 */
public abstract class BaseBannerAd extends BaseActivityAdAdapter {
    public BaseBannerAd(ActivityAdListener listener) {
        super(listener);
    }

    public abstract View getContainer();

    @Override
    public View getView() {
        return getContainer();
    }

    protected final void notifyAdReady() {
        notifyLoaded();
    }

    protected final void notifyAdExposed() {
        notifyShow();
    }

    protected final void notifyAdClicked() {
        notifyClick();
    }

    protected final void notifyAdClosed() {
        notifyClose();
    }
}

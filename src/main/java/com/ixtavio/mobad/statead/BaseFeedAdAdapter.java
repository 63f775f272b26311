/*
 * Feed-ad load state that reports to the AdRequestParams it holds: failures go through onAdFailed,
 * and loads hand over the item list.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.List;

/**
 * Base of the native feed ads: the load state and the loaded list handed to the listener.
 */
public abstract class BaseFeedAdAdapter extends LoadStateAdapter implements FeedAd {
    private final AdRequestParams listener;

    public BaseFeedAdAdapter(AdRequestParams listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getFeedLoadParam());
    }

    @Override
    final boolean showCurrent() {
        return false;
    }

    @Override
    final void onLoadFailed(int errorCode, String errorMsg) {
        listener.onAdFailed(errorCode, errorMsg);
    }

    protected final void notifyAdLoaded(List<FeedAdItem> items) {
        // The listener gets the items before the state is marked loaded, the reverse of
        // BaseAdAdapter, which marks the state first.
        listener.onAdLoaded(items);
        markLoaded(listener);
    }

    protected final void notifyAdFailed(int errorCode, String errorMsg) {
        notifyLoadFailed(errorCode, errorMsg);
    }
}

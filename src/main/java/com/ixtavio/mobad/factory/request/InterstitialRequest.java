/*
 * Create request that carries an activity and a PopupAdListener, along with the position id and
 * load timeout that AdRequest holds.
 */
package com.ixtavio.mobad.factory.request;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.PopupAdListener;

public final class InterstitialRequest extends AdRequest {
    public final Activity activity;
    public final PopupAdListener listener;

    public InterstitialRequest(Activity activity, String posId, int loaderConfig, PopupAdListener listener) {
        super(posId, loaderConfig);
        this.activity = activity;
        this.listener = listener;
    }
}

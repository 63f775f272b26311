/*
 * Create request that carries an activity and an InterstitialAdListener, along with the position
 * id and load timeout held by AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;

public final class SplashRequest extends AdRequest {
    public final Activity activity;
    public final InterstitialAdListener listener;

    public SplashRequest(Activity activity, String posId, int loaderConfig, InterstitialAdListener listener) {
        super(posId, loaderConfig);
        this.activity = activity;
        this.listener = listener;
    }
}

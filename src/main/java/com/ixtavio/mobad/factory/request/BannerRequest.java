/*
 * Create request that carries a context and an AdLoadListener, along with the position id and load
 * timeout kept by AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.content.Context;

import com.ixtavio.mobad.ad.reward.AdLoadListener;

public final class BannerRequest extends AdRequest {
    public final Context context;
    public final AdLoadListener listener;

    public BannerRequest(Context context, String posId, int loaderConfig, AdLoadListener listener) {
        super(posId, loaderConfig);
        this.context = context;
        this.listener = listener;
    }
}

/*
 * Create request that carries a context, a native AdRequestConfig and an AdCallback, along with
 * the position id and load timeout set in AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.content.Context;

import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;

public final class FeedRequest extends AdRequest {
    public final Context context;
    public final AdRequestConfig config;
    public final AdCallback callback;

    public FeedRequest(Context context, String posId, int loaderConfig, AdRequestConfig config, AdCallback callback) {
        super(posId, loaderConfig);
        this.context = context;
        this.config = config;
        this.callback = callback;
    }
}

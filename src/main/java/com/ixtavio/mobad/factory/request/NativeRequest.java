/*
 * Create request that carries a context and native AdRequestParams, along with the position id and
 * load timeout stored by AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.content.Context;

import com.ixtavio.mobad.ad.nativead.AdRequestParams;

public final class NativeRequest extends AdRequest {
    public final Context context;
    public final AdRequestParams params;

    public NativeRequest(Context context, String posId, int loaderConfig, AdRequestParams params) {
        super(posId, loaderConfig);
        this.context = context;
        this.params = params;
    }
}

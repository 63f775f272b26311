/*
 * Create request that carries an activity, a cache choice, the ad material and a splash-package
 * AdListener, along with the position id and load timeout held by AdRequest.
 */
package com.ixtavio.mobad.factory.request;

import android.app.Activity;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;

public final class DrawRequest extends AdRequest {
    public final Activity activity;
    /**
     * Whether a cached ad may be used; it is only stored here.
     */
    public final boolean useCache;
    public final AdMaterial material;
    public final AdListener listener;

    public DrawRequest(Activity activity, String posId, boolean useCache, int loaderConfig, AdMaterial material, AdListener listener) {
        super(posId, loaderConfig);
        this.activity = activity;
        this.useCache = useCache;
        this.material = material;
        this.listener = listener;
    }
}

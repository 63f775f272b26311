package com.ixtavio.mobad.ad.nativead;

/**
 * Parameters of a native ad of a given type.
 */
public class AdTypeParams {
    public final NativeAd.NativeAdListener listener;

    public AdTypeParams(NativeAd.NativeAdListener listener) {
        this.listener = listener;
    }
}

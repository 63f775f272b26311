package com.ixtavio.mobad.ad.nativead;

/**
 * Parameters of a native ad whose type comes with the loaded material.
 */
public class NativeAdParams extends AdTypeParams {
    public NativeAdParams(NativeAd.NativeAdListener listener) {
        super(listener);
    }
}

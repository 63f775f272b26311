/*
 * A MaterialDataImpl typed as NativeAdInfo, adding no state of its own.
 */
package com.ixtavio.mobad.ad.nativead;

public class NativeAdInfoImpl extends MaterialDataImpl implements NativeAdInfo {
    public NativeAdInfoImpl(String url, String md5) {
        super(url, md5);
    }
}

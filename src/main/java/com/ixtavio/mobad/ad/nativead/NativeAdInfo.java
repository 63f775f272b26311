package com.ixtavio.mobad.ad.nativead;

/**
 * The material that names where a channel's native ads come from (its logo).
 */
public interface NativeAdInfo extends MaterialData {
}

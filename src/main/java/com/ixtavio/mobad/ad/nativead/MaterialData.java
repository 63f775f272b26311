package com.ixtavio.mobad.ad.nativead;

/**
 * One material of a native ad: an image, an icon or the logo of its source.
 */
public interface MaterialData {
}

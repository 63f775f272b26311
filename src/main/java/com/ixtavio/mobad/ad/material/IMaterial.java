package com.ixtavio.mobad.ad.material;

/**
 * A file of an ad's material: its url and checksum.
 */
public interface IMaterial {
    String getUrl();

    String getMd5();
}

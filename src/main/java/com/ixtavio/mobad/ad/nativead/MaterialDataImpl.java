package com.ixtavio.mobad.ad.nativead;

/**
 * A material by its url, with the md5 of the file where the network gives one ("" otherwise).
 */
public class MaterialDataImpl implements MaterialData {
    public final String url;
    public final String md5;

    public MaterialDataImpl(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }
}

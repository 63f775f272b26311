/*
 * Immutable IMaterial that keeps the url and checksum given at construction and returns them
 * unchanged, null included.
 */
package com.ixtavio.mobad.ad.material;

public final class MaterialFile implements IMaterial {
    private final String url;
    private final String md5;

    public MaterialFile(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMd5() {
        return md5;
    }
}

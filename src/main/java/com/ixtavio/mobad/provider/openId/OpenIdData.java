package com.ixtavio.mobad.provider.openId;

/**
 * The device's open ids: oaid and guid.
 */
public final class OpenIdData {
    public final String oaid;
    public final String guid;

    public OpenIdData(String oaid, String guid) {
        this.oaid = oaid;
        this.guid = guid;
    }
}

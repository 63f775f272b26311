package com.ixtavio.mobad.provider.openId;

/**
 * The device's client id and key.
 */
public final class ClientIdData {
    public final String clientId;
    public final String clientKey;

    public ClientIdData(String clientId, String clientKey) {
        this.clientId = clientId;
        this.clientKey = clientKey;
    }
}

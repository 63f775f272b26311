/*
 * Builds the id value objects from IdFacade with the held context each time one is asked for;
 * nothing is cached, so every call reads the ids again.
 */
package com.ixtavio.mobad.provider.openId;

import android.content.Context;

import com.ixtavio.cmn.third.id.IdFacade;

/**
 * Reads the device ids through the id library.
 */
public final class OpenIdProvider {

    private final Context context;

    public OpenIdProvider(Context context) {
        this.context = context;
    }

    public OpenIdData getOpenIdData() {
        return new OpenIdData(IdFacade.getOaid(context), IdFacade.getImei(context));
    }

    /**
     * clientKey receives the same IdFacade.getImei reading that getOpenIdData puts into guid.
     */
    public ClientIdData getClientIdData() {
        return new ClientIdData(IdFacade.getAndroidId(context), IdFacade.getImei(context));
    }

    public boolean isSupported() {
        return IdFacade.isHeytapSupportedTimed(context);
    }
}

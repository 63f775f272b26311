package com.ixtavio.cmn.func.mixnet.api;

import android.content.Context;

import com.ixtavio.cmn.func.mixnet.okhttp.MixnetEngine;
import com.ixtavio.cmn.func.mixnet.okhttp.OkHttpNetwork;

/**
 * The app's entry to the mixnet engine (OkHttpNetwork): returns null when the request failed.
 */
public final class MixnetClient {

    private static final MixnetClient INSTANCE = new MixnetClient();

    private final MixnetEngine engine = new OkHttpNetwork();

    public static MixnetClient getInstance() {
        return INSTANCE;
    }

    public MixnetResponse execute(Context context, MixnetRequest request) {
        return engine.execute(context, request);
    }
}

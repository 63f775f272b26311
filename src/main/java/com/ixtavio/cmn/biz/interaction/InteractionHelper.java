package com.ixtavio.cmn.biz.interaction;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the interaction of an ad request: a broadcast inside this app that carries the request id.
 */
public final class InteractionHelper {
    public static final String ACTION_INTERACTION = ".action.AD_INTERACTION";
    public static final String EXTRA_REQUEST_ID = "requestId";

    private InteractionHelper() {
    }

    public static void start(Context context, String requestId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ACTION_INTERACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        context.sendBroadcast(intent);
    }
}

package com.ixtavio.cmn.biz.interaction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url in the app that handles it.
 */
public final class InteractionLauncher {

    private InteractionLauncher() {
    }

    /** Returns whether an activity was started for url. */
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}

package com.ixtavio.cmn.third.oaps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Launches another app's page for an ad: its activity by name, or its launch activity, with the caller's
 * parameters as extras.
 */
public final class OapsLauncher {

    private OapsLauncher() {
    }

    /** Returns whether an activity was started. */
    public static boolean launch(Context context, String uid, String pkgName, String actName, String callerPkgName,
            String extraParams, String service, String version) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        Intent intent;
        if (!TextUtils.isEmpty(actName)) {
            intent = new Intent().setComponent(new ComponentName(pkgName, actName));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        }
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", uid);
        intent.putExtra("caller", callerPkgName);
        intent.putExtra("params", extraParams);
        intent.putExtra("service", service);
        intent.putExtra("version", version);
        context.startActivity(intent);
        return true;
    }
}

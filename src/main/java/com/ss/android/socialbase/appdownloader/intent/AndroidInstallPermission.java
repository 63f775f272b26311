package com.ss.android.socialbase.appdownloader.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system screen where the user lets this app install other apps (API 26 and later).
 */
public final class AndroidInstallPermission extends InstallIntentResult {

    public AndroidInstallPermission(Context context) {
        super(context, null);
    }

    @Override
    public Intent createFlaggedIntent() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

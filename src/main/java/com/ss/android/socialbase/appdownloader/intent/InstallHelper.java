package com.ss.android.socialbase.appdownloader.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * Opens an installer or file manager app that the rule names, for installs the system flow
 * would block.
 */
public final class InstallHelper {

    private InstallHelper() {
    }

    public static boolean isJumpAvailable(Context context, String packageName, JSONObject config) {
        return context != null && !TextUtils.isEmpty(packageName)
                && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /** Null when the app is not on the device. */
    public static InstallIntentResult getJumpIntent(Context context, final String packageName, JSONObject config,
            DownloadInfo downloadInfo) {
        if (!isJumpAvailable(context, packageName, config)) {
            return null;
        }
        return new InstallIntentResult(context, config) {
            @Override
            public Intent createFlaggedIntent() {
                Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return intent;
            }
        };
    }
}

package com.ss.android.downloadlib.open;

import android.content.Intent;

import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.launch.AppUtils;

/**
 * Opens the app an ad downloaded, once it is installed.
 */
public final class AppOpenHelper {

    private AppOpenHelper() {
    }

    /** False when the app has no launch screen or it cannot be started. */
    public static boolean tryOpenApp(AdInfoManager.ModelHolder holder) {
        if (holder == null || holder.model == null) {
            return false;
        }
        Intent intent = AppUtils.createLaunchIntent(DownloadGlobals.getContext(), holder.model.getPackageName());
        if (intent == null) {
            return false;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DownloadGlobals.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

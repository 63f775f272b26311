package com.ixtavio.mobad.cmn.common.report;

import android.content.Context;

import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.nearme.instant.router.Instant;

/**
 * The instant-app platform of the device, as the SDK's host service info reports it.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The platform is usable when its router reports a version above zero.
     */
    public static boolean isSupported(Context context) {
        try {
            return Integer.parseInt(Instant.getSDKVersion()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getTitle(Context context) {
        return PackageHelper.getAppLabel(context, context.getPackageName());
    }
}

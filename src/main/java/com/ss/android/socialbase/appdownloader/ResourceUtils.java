package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;

/**
 * Resource ids looked up by name, in the app first and then in the system.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getId(String name, String type) {
        Context context = DownloadCenter.getAppContext();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, type, "android");
    }

    public static int getColorId(String name) {
        return getId(name, "color");
    }

    public static int getStyleId(String name) {
        return getId(name, "style");
    }
}

package com.ixtavio.cmn.util;

import android.app.ActivityThread;
import android.app.Application;

import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;

/**
 * Network state of the running app, for callers that hold no context.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable() {
        Application app = ActivityThread.currentApplication();
        return app != null && NetworkUtils.isNetworkConnected(app);
    }
}

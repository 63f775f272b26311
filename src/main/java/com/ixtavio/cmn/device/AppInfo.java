package com.ixtavio.cmn.device;

import android.app.ActivityThread;
import android.app.Application;

import com.ixtavio.cmn.biz.ext.DeviceIdStore;

/**
 * Ids of the running app, for callers that hold no context.
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getDeviceId() {
        Application app = ActivityThread.currentApplication();
        return app == null ? "" : DeviceIdStore.getDeviceId(app);
    }
}

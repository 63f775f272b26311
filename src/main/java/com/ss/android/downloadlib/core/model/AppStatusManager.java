package com.ss.android.downloadlib.core.model;

/**
 * Holder of the installed-app checks of the download controllers.
 */
public class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }
}

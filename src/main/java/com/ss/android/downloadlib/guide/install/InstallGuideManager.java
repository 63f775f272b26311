package com.ss.android.downloadlib.guide.install;

/**
 * Holder of the install guide state of the process.
 */
public final class InstallGuideManager {

    private static final InstallGuideManager INSTANCE = new InstallGuideManager();

    public static InstallGuideManager getInstance() {
        return INSTANCE;
    }
}

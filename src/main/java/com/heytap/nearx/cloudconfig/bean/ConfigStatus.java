package com.heytap.nearx.cloudconfig.bean;

/**
 * The states of a config: 1 loaded from the app's assets, 10 checking, 20 loading an update,
 * 40 update failed, 101 updated from the server, 200 load failed.
 */
public final class ConfigStatus {
    public static final int LOCAL = 1;
    public static final int CHECKING = 10;
    public static final int LOADING = 20;
    public static final int UPDATE_FAILED = 40;
    public static final int UPDATED = 101;
    public static final int LOAD_FAILED = 200;

    private ConfigStatus() {
    }

    public static boolean isReady(int state) {
        return isLoaded(state) || isUpdated(state);
    }

    public static boolean isLoaded(int state) {
        return state == LOCAL;
    }

    public static boolean isUpdated(int state) {
        return state == UPDATED;
    }

    public static boolean isFailed(int state) {
        return state == UPDATE_FAILED || state == LOAD_FAILED;
    }
}

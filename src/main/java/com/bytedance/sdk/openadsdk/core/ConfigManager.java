package com.bytedance.sdk.openadsdk.core;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's SDK configuration as given at init: app id and name, debug, and what it may use.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile String appId;
    private volatile String appName;
    private volatile boolean debugMode;
    private volatile boolean switchOn;
    private final List<File> fileCache = new CopyOnWriteArrayList<>();
    private final Permissions permissions = new Permissions();
    private volatile com.bytedance.sdk.openadsdk.TTDownloadEventLogger downloadEventLogger;
    private volatile com.bytedance.sdk.openadsdk.TTCustomController customController;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static ConfigManager get() {
        return INSTANCE;
    }

    public void init(String appId, String appName, boolean debugMode) {
        this.appId = appId;
        this.appName = appName;
        this.debugMode = debugMode;
        this.switchOn = true;
    }

    /**
     * True once the app has given its configuration.
     */
    public boolean isEnabled() {
        return appId != null;
    }

    /**
     * Reports wait for Wi-Fi while the switch is off.
     */
    public boolean isReportDisabled() {
        return !switchOn;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public List<File> getFileCache() {
        return fileCache;
    }

    public com.bytedance.sdk.openadsdk.TTDownloadEventLogger getDownloadEventLogger() {
        return downloadEventLogger;
    }

    public void setCustomController(com.bytedance.sdk.openadsdk.TTCustomController customController) {
        this.customController = customController;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    /**
     * What the app lets the SDK read; the game allows all of it in its manifest, unless the custom
     * controller the app gave at init forbids external storage.
     */
    public static final class Permissions {
        public boolean alist() {
            return true;
        }

        public boolean isCanUseLocation() {
            return true;
        }

        public boolean isCanUsePhoneState() {
            return true;
        }

        public boolean isCanUseWifiState() {
            return true;
        }

        public boolean isCanUseWriteExternal() {
            return INSTANCE.customController == null || INSTANCE.customController.isCanUseWriteExternal();
        }
    }
}

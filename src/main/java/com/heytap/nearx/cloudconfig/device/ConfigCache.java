/*
 * Reports app and device facts for update checks. It reads them on demand from the Android
 * Context, the Build constants and the connectivity service, and adds the region, channel and
 * custom parameters given at construction. The public constructor leaves the platform version at
 * 0, and forVersion derives a copy with a platform version set.
 */
package com.heytap.nearx.cloudconfig.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app and device facts that update checks are answered for, and where the client keeps its
 * data.
 */
public final class ConfigCache {
    private final Context context;
    private final String regionCode;
    private final String channelId;
    private final Map<String, String> customParams;
    private final int platformVersion;

    public ConfigCache(Context context, String regionCode, String channelId, Map<String, String> customParams) {
        this(context, regionCode, channelId, customParams, 0);
    }

    private ConfigCache(Context context, String regionCode, String channelId, Map<String, String> customParams,
            int platformVersion) {
        this.context = context;
        this.regionCode = regionCode;
        this.channelId = channelId;
        // A null map becomes a new empty map, so getCustomParams and getDatabaseDirectory never
        // return null.
        this.customParams = customParams == null ? new LinkedHashMap<String, String>() : customParams;
        this.platformVersion = platformVersion;
    }

    /**
     * The same facts, for a check made at the given product version.
     */
    public ConfigCache forVersion(int version) {
        // The copy shares the same Context and the same customParams map instance, so a change to
        // that map shows through both.
        return new ConfigCache(context, regionCode, channelId, customParams, version);
    }

    /**
     * Any exception from the package manager yields null, which getVersionCode reports as version
     * 0.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public Integer getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getBuildNumber() {
        return Build.DISPLAY;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public Integer getPlatformVersion() {
        return platformVersion;
    }

    public String getRomVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public Integer getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public Integer getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns -1 when there is no connectivity service or no active network; otherwise returns
        // the ConnectivityManager type constant, such as TYPE_MOBILE (0) or TYPE_WIFI (1).
        return info == null ? -1 : info.getType();
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * The app that the update records are made for.
     */
    public String getConfigDirectory() {
        return context.getPackageName();
    }

    /**
     * The extra values every update record carries.
     */
    public Map<String, String> getDatabaseDirectory() {
        // Returns the same map as getCustomParams, not a copy.
        return customParams;
    }

    public String getStorageInfo() {
        // Joins the files directory and, after one space, the parent of a database path, which is
        // the app's database directory; getDatabasePath only builds a path and creates no
        // database.
        return context.getFilesDir() + " " + context.getDatabasePath("x").getParent();
    }
}

package com.ixtavio.mobad.cmn.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.ixtavio.cmn.an.io.prefs.PreferenceStore;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.path.FilePathHelper;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.request.AdRequest;
import com.ixtavio.mobad.service.AdBlocker;
import com.nearme.instant.router.callback.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the SDK's ad requests, reports and clicks.
 */
public final class AdUtils {

    public static AdRequest createRequest(Context context, String posId, int posType, String ext) {
        return new AdRequest(posId, posType, ext);
    }

    /**
     * Whether the device has a connected network; false before the SDK is initialised.
     */
    public static boolean isNetworkAvailable() {
        Context context = AdBlocker.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Starts a service; a refusal (for example from the background) is only logged.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            LoganLogger.info("", "", e);
        }
    }

    private static volatile boolean downloadConfirmed;
    private static volatile PkgInstallTracker.InstallRequest installRequest;

    /**
     * A click that would download an app on a mobile network asks first, while the strategy asks
     * for that reminder and the user has not confirmed a download yet.
     */
    public static boolean shouldShowDialog(Context context, AdItemData adItemData, ActionType actionType) {
        if (downloadConfirmed || adItemData == null || adItemData.getMaterialDataList().isEmpty()
                || !AdBlocker.getInstance().isWifiRemindDownload()) {
            return false;
        }
        MaterialData material = adItemData.getMaterialDataList().get(0);
        int action;
        switch (actionType) {
            case BUTTON:
                action = material.getButtonAction();
                break;
            case AREA:
                action = material.getAreaAction();
                break;
            case FLOAT:
                action = material.getFloatAction();
                break;
            case END_PAGE:
                action = material.getEndPageAction();
                break;
            default:
                action = material.getMainAction();
                break;
        }
        if ((action != 2 && action != 3) || PackageHelper.isPackageInstalled(context, material.getPkgName())) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static void recordDialogConfirm() {
        downloadConfirmed = true;
    }

    /**
     * The kind of ad a click report is about: its interaction type.
     */
    public static int getBusinessType(Context context, AdItemData adItemData) {
        return adItemData != null ? adItemData.getInteractionType() : 0;
    }

    /**
     * Where the app downloaded from this url is kept.
     */
    public static String getApkPath(Context context, String url) {
        return FilePathHelper.getFilePath(context, String.valueOf(Uri.parse(url).getLastPathSegment()));
    }

    /**
     * The request told of the app that the next download installs.
     */
    public static void setInstallRequest(PkgInstallTracker.InstallRequest request) {
        installRequest = request;
    }

    public static PkgInstallTracker.InstallRequest getInstallRecord() {
        return installRequest;
    }

    private static volatile String appId;
    private static volatile boolean prepared;

    public static void saveAppId(String id) {
        appId = id;
    }

    /**
     * The SDK is enabled once an app id is given.
     */
    public static boolean isEnabled() {
        return appId != null && !appId.isEmpty();
    }

    public static void prepare() {
        prepared = true;
    }

    public static boolean isReady() {
        return prepared;
    }

    /**
     * The SDK's own ads run from Android 4.4 (API 19) on; this is checked before its init.
     */
    public static boolean isSdkEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isInitialized() {
        return AdBlocker.getInstance().isReady();
    }

    public static boolean isAvailable() {
        return isInitialized();
    }

    /**
     * Devices from Lollipop on run the SDK.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Before Android 10 the device ids need the phone-state permission.
     */
    public static boolean isAndroidLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static String getErrorDesc(int code) {
        return AdErrorMessages.getMessage(code);
    }

    public static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isDownloadConfirmEnabled() {
        return !downloadConfirmed && AdBlocker.getInstance().isWifiRemindDownload();
    }

    public static void markConfirmed() {
        downloadConfirmed = true;
    }

    /**
     * The number of files under a folder.
     */
    public static int getFileCount(String path) {
        File[] files = path != null ? new File(path).listFiles() : null;
        int count = 0;
        if (files != null) {
            for (File file : files) {
                count += file.isDirectory() ? getFileCount(file.getAbsolutePath()) : 1;
            }
        }
        return count;
    }

    /**
     * The first file of the ad's first material.
     */
    public static MaterialFileData getMaterialFile(AdItemData adItemData) {
        if (adItemData == null || adItemData.getMaterialDataList().isEmpty()) {
            return null;
        }
        List<MaterialFileData> files = adItemData.getMaterialDataList().get(0).getMaterialFileList();
        return files.isEmpty() ? null : files.get(0);
    }

    public static MaterialFileData getMaterialFile(Context context, AdItemData adItemData) {
        return getMaterialFile(adItemData);
    }

    public static String getAppName(Context context, String packageName) {
        return PackageHelper.getAppLabel(context, packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageHelper.isPackageInstalled(context, packageName);
    }

    /**
     * An installed app that can be launched.
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        return packageName != null && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Opens the app's page in the app store.
     */
    public static boolean openAppDetail(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LoganLogger.info("", packageName, e);
            return false;
        }
    }

    /**
     * Starts an app's activity, telling it the caller's package.
     */
    public static void launchApp(Context context, String uid, String packageName, String activityName, String callerPackageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, activityName);
            intent.putExtra("uid", uid);
            intent.putExtra("callerPackage", callerPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LoganLogger.info("", packageName, e);
        }
    }

    /**
     * Opens an installed instant app; the callback gets code 1 when it was started.
     */
    public static void launchInstantApp(Context context, String uid, String packageName, String moduleVersion,
                                        Callback callback, String extraParams) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            callback.onResponse(new Callback.Response(0, packageName));
            return;
        }
        intent.putExtra("uid", uid);
        intent.putExtra("version", moduleVersion);
        intent.putExtra("params", extraParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.onResponse(new Callback.Response(1, ""));
    }

    /**
     * The key the SDK is initialised with: the app id.
     */
    public static Object getSignature() {
        return appId;
    }

    public static String getAdId() {
        return appId;
    }

    /**
     * The channel of the SDK's own ads.
     */
    public static int getAdType() {
        return 1;
    }

    private static PreferenceStore cacheTimes(Context context) {
        return new PreferenceStore(context, "mobad_cache_times");
    }

    /**
     * The cached entries with the time each was stored.
     */
    public static Map<String, Long> getCacheTimes(Context context) {
        Map<String, Long> times = new HashMap<>();
        for (Map.Entry<String, ?> entry : cacheTimes(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                times.put(entry.getKey(), (Long) entry.getValue());
            }
        }
        return times;
    }

    public static void removeCacheEntry(Context context, String key) {
        cacheTimes(context).remove(key);
    }
}

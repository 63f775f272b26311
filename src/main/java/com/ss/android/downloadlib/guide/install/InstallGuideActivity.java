/*
 * Hosts the install guide. launch stores the completion callback in a static field and starts this
 * activity with a type extra of 6 and the download id. handleIntent then loads the download's
 * record and, when the APK is present, its label and icon. It picks a string setting by ROM
 * family, reads a timeout, records the current time in shared preferences, and hands all of it,
 * with the stored callback, to the global guide dialog handler. When the record or the APK's
 * package info is missing, reportTaskMissing finishes the callback or reports a status change
 * instead.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.appdownloader.callback.Notifier;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.RomDetector;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGuideActivity extends TTDelegateActivity {

    /**
     * Set by launch and read by handleIntent and reportTaskMissing. Because it is static, a later
     * launch replaces the callback of an earlier one, and nothing here clears it.
     */
    private static Notifier pendingCallback;
    private static short[] encodedStrings = {6511, 6500, 6524, 6501, 6503, 6500, 6506, 6511, 6484, 6498, 6501, 6509, 6500, 6484, 6498, 6511, 9856, 9869, 9860, 9873, 1393, 1402, 1378, 1403, 1401, 1402, 1396, 1393, 1354, 1404, 1403, 1395, 1402, 1354, 1404, 1393, 5557, 5560, 5553, 5540, 197, 206, 214, 207, 205, 206, 192, 197, 254, 200, 207, 199, 206, 254, 200, 197, 2662, 2657, 2684, 2683, 2670, 2659, 2659, 2640, 2664, 2682, 2662, 2667, 2666, 2640, 2659, 2656, 2683, 2683, 2662, 2666, 2640, 2682, 2685, 2659, 2640, 2679, 2662, 2670, 2656, 2658, 2662, 6411, 6412, 6417, 6422, 6403, 6414, 6414, 6461, 6405, 6423, 6411, 6406, 6407, 6461, 6414, 6413, 6422, 6422, 6411, 6407, 6461, 6423, 6416, 6414, 6461, 6409, 6414, 6414, 6409, 2271, 2264, 2245, 2242, 2263, 2266, 2266, 2281, 2257, 2243, 2271, 2258, 2259, 2281, 2266, 2265, 2242, 2242, 2271, 2259, 2281, 2243, 2244, 2266, 2281, 2240, 2271, 2240, 2265, 1123, 1124, 1145, 1150, 1131, 1126, 1126, 1109, 1133, 1151, 1123, 1134, 1135, 1109, 1126, 1125, 1150, 1150, 1123, 1135, 1109, 1151, 1144, 1126, 1109, 1122, 1151, 1131, 1149, 1135, 1123, 3477, 3474, 3471, 3464, 3485, 3472, 3472, 3491, 3483, 3465, 3477, 3480, 3481, 3491, 3471, 3476, 3475, 3467, 3491, 3464, 3477, 3473, 3481, 2801, 2802, 2781, 2795, 2796, 2801, 2806, 2787, 2798, 2798, 2781, 2789, 2807, 2795, 2790, 2791, 2662, 2676, 2664, 2661, 2660, 2654, 2669, 2656, 2674, 2677, 2654, 2674, 2665, 2670, 2678, 2654, 2677, 2664, 2668, 2660};


    /**
     * If a callback is waiting, it is finished and nothing is reported. Otherwise the download id
     * goes into a JSON object whose text becomes the message of a DownloadException with code 0.
     * That exception is passed to the app status listener with status 6 and a null first argument.
     */
    private static void reportTaskMissing(int downloadId) {
        Notifier callback = pendingCallback;
        if (callback != null) {
            callback.onFinish();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.putOpt(decode(0, 16, 6411), downloadId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadGlobals.getAppStatusListener().onStatusChanged(null, new DownloadException(0, object.toString()), 6);
    }

    @Override // com.ss.android.downloadlib.activity.TTDelegateActivity
    protected final void handleIntent() {
        // Falls back to getIntent when the inherited intent field is still null.
        if (this.intent == null) {
            this.intent = getIntent();
        }
        // Only type 6, the value launch puts, leads to the guide; an intent of any other type does
        // nothing here.
        if (this.intent.getIntExtra(decode(36, 40, 5569), 0) == 6) {
            int downloadId = this.intent.getIntExtra(decode(40, 56, 161), 0);
            // Stays empty when no ROM family matches, and is forwarded to the dialog handler as it
            // is.
            String e = "";
            DownloadSettings settings;
            String key;
            // Each ROM family reads its own setting key
            if (RomDetector.isVendorRomB()) {
                settings = DownloadSettings.obtain(downloadId);
                key = decode(56, 87, 2575);
                e = settings.getString(key);
            } else if (RomDetector.matchesBaseRom()) {
                settings = DownloadSettings.obtain(downloadId);
                key = decode(87, 116, 6498);
                e = settings.getString(key);
            } else if (RomDetector.isVendorRomC()) {
                settings = DownloadSettings.obtain(downloadId);
                key = decode(116, 145, 2230);
                e = settings.getString(key);
            } else if (RomDetector.isVendorRomA()) {
                settings = DownloadSettings.obtain(downloadId);
                key = decode(145, 176, 1034);
                e = settings.getString(key);
            }
            // Timeout in milliseconds, 3000 unless the download's settings give another value; it
            // is passed on to the dialog handler.
            long timeoutMillis = DownloadSettings.obtain(downloadId).getLong(decode(176, 199, 3580), 3000L);
            // The registry is initialized with the global context before the download is looked up
            // by id.
            DownloadTaskRegistry.init(DownloadGlobals.getContext());
            DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(downloadId);
            if (downloadInfo == null) {
                reportTaskMissing(downloadId);
                return;
            }
            String appName = downloadInfo.getName();
            // The APK is expected at the save path plus the file name. When it is absent, the
            // guide still shows, using the record's name and no icon.
            File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            boolean apkExists = apkFile.exists();
            PackageInfo packageInfo = null;
            Drawable applicationIcon;
            if (apkExists) {
                PackageManager packageManager = DownloadGlobals.getContext().getPackageManager();
                try {
                    // Parse failures are swallowed here and end in the null check below, which
                    // reports the task as missing.
                    packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), AppInstaller.getPackageInstallFlags());
                } catch (Exception e2) {
                }
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                    reportTaskMissing(downloadId);
                    return;
                }
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Pointing publicSourceDir at the archive lets loadLabel and getApplicationIcon
                // read resources from an APK that is not installed.
                applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                appName = applicationInfo.loadLabel(packageManager).toString();
                applicationIcon = packageManager.getApplicationIcon(applicationInfo);
            } else {
                applicationIcon = null;
            }
            // Stores the time of the latest guide; apply writes the change in the background
            // without blocking.
            SharedPreferences.Editor edit = DownloadGlobals.getContext().getSharedPreferences(decode(199, 215, 2690), 0).edit();
            edit.putLong(decode(215, 235, 2561), System.currentTimeMillis());
            edit.apply();
            DownloadGlobals.getGuideDialogHandler().showGuideDialog(this, downloadId, appName, applicationIcon, e, timeoutMillis, pendingCallback);
        }
    }


    /**
     * Must run before the activity reads pendingCallback. The extras carry type 6 and the download
     * id for handleIntent.
     */
    public static void launch(int downloadId, @NonNull Notifier callback) {
        pendingCallback = callback;
        Intent intent = new Intent(DownloadGlobals.getContext(), InstallGuideActivity.class);
        // Required when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(16, 20, 9972), 6);
        intent.putExtra(decode(20, 36, 1301), downloadId);
        DownloadGlobals.getContext().startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When this host is destroyed, asks the global handler that showed the guide dialog to
        // close it.
        DownloadGlobals.getGuideDialogHandler().dismissGuideDialog();

    }

    /**
     * XORs each table entry from start to end (exclusive) with key; each call site pairs a range
     * of the table with its own key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

}

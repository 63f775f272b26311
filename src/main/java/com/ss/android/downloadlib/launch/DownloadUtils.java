package com.ss.android.downloadlib.launch;

import android.text.TextUtils;

import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONObject;

/**
 * Per-download switches of the space handling, read from the download's settings, and model
 * helpers of the download start.
 */
public final class DownloadUtils {

    private static final String KEY_SPACE_CHECK = "space_check_enabled";
    private static final String KEY_LOW_SPACE_HANDLING = "low_space_handling";
    private static final String KEY_CLEAN_DOWNLOADS = "clean_finished_downloads";
    private static final String KEY_SPACE_FACTOR = "space_factor";
    private static final String KEY_EXTRA_SPACE = "extra_space_bytes";

    private DownloadUtils() {
    }

    /** The model's extra JSON, which carries its download settings; never null. */
    public static JSONObject buildExtraJson(DownloadModel model) {
        JSONObject extra = model == null ? null : model.getExtraJson();
        return extra != null ? extra : new JSONObject();
    }

    /** 0 asks for the storage permission before the download starts. */
    public static int getDownloadMode(DownloadModel model) {
        return model == null ? 0 : model.getDownloadMode();
    }

    public static boolean isSpaceCheckEnabled(int downloadId) {
        return DownloadSettings.obtain(downloadId).optInt(KEY_SPACE_CHECK, 0) == 1;
    }

    public static boolean isLowSpaceHandlingEnabled(int downloadId) {
        return DownloadSettings.obtain(downloadId).optInt(KEY_LOW_SPACE_HANDLING, 0) == 1;
    }

    public static boolean isCleanEnabled(int downloadId) {
        return DownloadSettings.obtain(downloadId).optInt(KEY_CLEAN_DOWNLOADS, 0) == 1;
    }

    /** How much more than the file size must be free, as a share of the size. */
    public static double getSpaceFactor(int downloadId) {
        return DownloadSettings.obtain(downloadId).optDouble(KEY_SPACE_FACTOR, 0.0);
    }

    public static long getExtraSpace(int downloadId) {
        return DownloadSettings.obtain(downloadId).optLong(KEY_EXTRA_SPACE, 0L);
    }

    /** True when the package that the task downloaded is installed. */
    public static boolean isInstalledByTask(int downloadId) {
        DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(downloadId);
        return info != null && !TextUtils.isEmpty(info.getPackageName())
                && AppUtils.isPackageInstalled(DownloadGlobals.getContext(), info.getPackageName());
    }
}

/*
 * Static helpers for the download flow. They query the package manager about installed apps and
 * archive files, compare versions and signatures, merge JSON objects, measure storage and report
 * stack traces to the global status listener. Install checks go through queryAppVersionInfo: it
 * reads the installed package through the DownloadGlobals context and, when the download config
 * enables it, downgrades STATUS_INSTALLED to STATUS_OUTDATED using compareVersion.
 * isDownloadAppInstalled and isTaskAppInstalled only adapt their models to that call. Several
 * literals come from decodeString slices of the shared encodedStrings table, so each call's start,
 * end and offset must match that table.
 */
package com.ss.android.downloadlib.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.client.config.AppDownloadConfig;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AppCheckResult;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Prints the throwable's stack to text and wraps it in a DownloadException with code 1. It
     * then calls the listener from DownloadGlobals directly, with no model and status 1, so that
     * listener has to be set before this runs.
     */
    public static void reportThrowable(@NonNull Throwable e) {
        String stackString = stackTraceToString(e);
        DownloadException downloadException = new DownloadException(1, stackString);
        DownloadGlobals.getAppStatusListener().onStatusChanged(null, downloadException, 1);
    }

    /**
     * A fresh Throwable records the caller's stack at this point, so the report shows where this
     * was called without any real error being thrown.
     */
    public static void reportCurrentStack() {
        Throwable throwable = new Throwable();
        reportThrowable(throwable);
    }

    /**
     * Returns the first non-null entry in the array.
     *
     * @throws IllegalArgumentException if all entries are null.
     */
    @NonNull
    public static <T> T firstNonNull(T... candidates) {
        // Scans in argument order. With no arguments or only nulls the loop ends and the exception
        // below is thrown, which is how the @NonNull result is kept.
        for (final T candidate : candidates) {
            if (candidate != null) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(decodeString(4, 16, 5702));
    }

    /**
     * @return 目标SDK版本
     */
    public static int getTargetSdkVersion(Context context) {
        PackageInfo packageInfo;
        // Looks up this app's own package. A failed lookup returns 0, which callers cannot tell
        // apart from a real value.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The key spec and the Mac take the same algorithm name, so hMacName must be one the JCE
     * provider knows. Unknown names or unusable keys throw out to the caller, and doFinal returns
     * the tag over the whole data array in one pass.
     */
    public static byte[] computeHmac(byte[] data, byte[] keyBytes, String hMacName) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, hMacName);
        Mac mac = Mac.getInstance(hMacName);
        mac.init(keySpec);
        return mac.doFinal(data);
    }

    /**
     * Null or empty paths give false without touching the file system; otherwise any file or
     * directory at the path counts.
     */
    public static boolean hasFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty name or a package that is not installed; the icon comes from the
     * installed ApplicationInfo.
     */
    public static Drawable loadAppIcon(Context context, final String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                return applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return null;
    }

    /**
     * Prints the trace into an in-memory writer and returns the text. A null throwable, or any
     * failure while printing, gives null.
     */
    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        String throwableStackString = null;
        try {
            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            throwableStackString = stringWriter.toString();
        } catch (Exception e) {
            // 获取异常栈失败
        }
        return throwableStackString;
    }

    /**
     * A thread without a looper gets null from myLooper and so counts as not main.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int dpToPx(final Context context, final float dp) {
        // The cast truncates, so adding 0.5 rounds positive values to nearest. With density 2.0,
        // 10.3dp gives 20.6 + 0.5 = 21.1, cast to 21, and 10.8dp gives 21.6 + 0.5 = 22.1, cast to
        // 22.
        final float scale = context.getResources().getDisplayMetrics().density;
        // 为了调整和修复偏差采用0.5f
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Same result as hasFile, written as one expression.
     */
    public static boolean isFileExist(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * A limit of 0 takes precedence even over null input and returns an empty string. Null or
     * empty input is returned as is, and only longer strings are cut; for example, "abcdef" with
     * limit 4 gives "abcd".
     */
    public static String truncate(String s, int limit) {
        if (limit == 0) {
            return "";
        }

        if (TextUtils.isEmpty(s)) {
            return s;
        }

        if (s.length() > limit) {
            return s.substring(0, limit);
        }
        return s;
    }

    /**
     * True when the url starts with any of four prefixes taken from the encoded table. A null or
     * empty url is false before any prefix is checked.
     */
    public static boolean isSpecialUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.startsWith(decodeString(21, 62, 1477))) {
            return true;
        } else if (url.startsWith(decodeString(62, 104, 1629))) {
            return true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith(decodeString(104, 136, 4876))) {
            return true;
        } else {
            return !TextUtils.isEmpty(url) && url.startsWith(decodeString(136, 169, 5082));
        }
    }

    /**
     * Copies the top-level keys into a new object, so nested objects and arrays stay shared with
     * the source. A null source gives an empty object.
     */
    @NonNull
    public static JSONObject copyJson(JSONObject sourceJson) {
        return mergeJson(sourceJson, new JSONObject());
    }

    /**
     * Merges left to right into one new object and skips nulls. On a repeated key the later value
     * wins: {a:1} then {a:2,b:3} gives {a:2,b:3}.
     */
    @NonNull
    public static JSONObject mergeJsonObjects(JSONObject... jsonObjects) {
        JSONObject result = new JSONObject();
        if (jsonObjects.length == 0) {
            return result;
        }
        for (JSONObject jsonObject : jsonObjects) {
            if (jsonObject != null) {
                mergeJson(jsonObject, result);
            }
        }
        return result;
    }

    /**
     * Puts each source key into the target and returns the target itself, not a copy. A null
     * source leaves the target untouched, and a JSONException stops the loop with the keys put so
     * far kept.
     */
    public static JSONObject mergeJson(JSONObject sourceJson, JSONObject targetJson) {
        try {
            if (sourceJson != null) {
                final Iterator<String> iterator = sourceJson.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    targetJson.put(key, sourceJson.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetJson;
    }

    /**
     * Reads the value as a string and parses it, so numbers and numeric strings both work. A
     * missing key yields an empty string that fails to parse, as does "1.5"; that, or a null
     * object, gives 0.
     */
    public static long optLongValue(JSONObject object, String key) {
        if (object == null) {
            return 0;
        }
        long value = 0;
        try {
            value = Long.valueOf(object.optString(key));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Starts from the package manager's launch intent and returns null if the package has none. It
     * then ensures one category from the encoded table is present and clears the package
     * restriction. The task flags let the intent be started from a non-activity context.
     */
    public static Intent createLaunchIntent(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return null;
        }
        if (!launchIntent.hasCategory(decodeString(169, 201, 2895))) {
            launchIntent.addCategory(decodeString(201, 233, 6534));
        }
        launchIntent.setPackage(null);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }


    /**
     * -1 covers a null context, an empty name and a package that is not installed alike.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    return packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The default AppCheckResult is returned unchanged for an empty name or any lookup failure. An
     * installed package records its version code and STATUS_INSTALLED.
     */
    public static AppCheckResult queryAppVersionInfo(String packageName, int versionCode, String versionName) {
        AppCheckResult result = new AppCheckResult();
        if (TextUtils.isEmpty(packageName)) {
            return result;
        }
        try {
            // Uses the global context rather than a passed one, so DownloadGlobals must be set up
            // before any version check.
            PackageInfo packageInfo = DownloadGlobals.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result.setVersionCode(packageInfo.versionCode);
                result.setStatus(AppCheckResult.STATUS_INSTALLED);
                AppDownloadConfig settings = DownloadGlobals.getAppDownloadConfig();
                if (settings != null && settings.isVersionCheckEnabled()) {
                    // The installed copy stays installed when no version is required, when a
                    // positive required code is met, or when its name compares at or above the
                    // required one. For example, with required code 120 and installed code 118 the
                    // second test fails and the names decide; a -2 from an empty or unparsable
                    // name fails the name test.
                    int installedVersionCode = packageInfo.versionCode;
                    String installedVersionName = packageInfo.versionName;
                    // 已安装版本低于要求的版本时标记为过旧
                    boolean isInstalled = ((versionCode == 0 && TextUtils.isEmpty(versionName))
                            || (versionCode > 0 && installedVersionCode >= versionCode)
                            || compareVersion(installedVersionName, versionName) >= 0);
                    if (!isInstalled) {
                        result.setStatus(AppCheckResult.STATUS_OUTDATED);
                    }
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * True when the archive's package is installed with a version code at least the archive's, so
     * archive code 5 against installed 7 or 5 is up to date. A missing file, an unparsable
     * archive, a package that is not installed, or any exception gives false.
     */
    public static boolean isArchiveUpToDate(Context context, String archiveFilePath) {
        if (context == null || archiveFilePath == null || TextUtils.isEmpty(archiveFilePath)) {
            return false;
        }
        boolean upToDate = false;
        try {
            File file = new File(archiveFilePath);
            if (file.exists()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    return false;
                }
                String packageName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;
                try {
                    packageInfo = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    packageInfo = null;
                }
                if (packageInfo != null && versionCode <= packageInfo.versionCode) {
                    upToDate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upToDate;
    }

    /**
     * Unlike isArchiveUpToDate, the archive must belong to packageName and its code must equal the
     * installed one exactly, so archive 5 against installed 7 gives false.
     */
    public static boolean isArchiveVersionInstalled(Context context, String archiveFilePath, String packageName) {
        if (context == null || TextUtils.isEmpty(archiveFilePath) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean installed = false;
        try {
            File file = new File(archiveFilePath);
            if (file.exists()) {
                PackageManager pkgManager = context.getPackageManager();
                PackageInfo packageInfo = pkgManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    return false;
                }
                if (!packageInfo.packageName.equals(packageName)) {
                    return false;
                }
                int versionCode = packageInfo.versionCode;
                try {
                    packageInfo = pkgManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    packageInfo = null;
                }
                if (packageInfo != null && versionCode == packageInfo.versionCode) {
                    installed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * The record's category is passed as the package name for the install check.
     */
    public static boolean isDownloadAppInstalled(StatRecord statRecord) {
        if (statRecord == null) {
            return false;
        } else {
            return queryAppVersionInfo(statRecord.getCategory(), statRecord.getVersionCode(), statRecord.getVersionName()).isInstalled();
        }
    }


    /**
     * Skips activities that are already finishing, so finish is not requested twice.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static boolean isTaskAppInstalled(DownloadModel downloadModel) {
        if (downloadModel == null) {
            return false;
        }
        AppCheckResult result = queryAppVersionInfo(downloadModel.getPackageName(), downloadModel.getVersionCode(), downloadModel.getVersionName());
        return result.isInstalled();
    }


    /**
     * Returns the first non-empty string in argument order; if there is none, it returns a
     * fallback string from the encoded table.
     */
    public static String firstNonEmpty(String... strs) {
        for (String str : strs) {
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return decodeString(16, 21, 947);
    }

    /**
     * Matches only activities with the default category. Any exception, including one from a null
     * context, counts as no handler.
     */
    public static boolean canHandleIntent(Context context, final Intent myIntent) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(myIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 比较两个版本号的大小
     *
     * @param version1 前者
     * @param version2 后者
     * @return 1, 版本号1大于版本号2
     * 0, 版本号1等于版本号2
     * -1,版本号1小于版本号2
     * -2,版本号为空或无法解析
     */
    private static int compareVersion(String version1, String version2) {
        int res;
        try {
            if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
                return -2;
            }
            if (version1.equals(version2)) {
                return 0;
            }
            // Both names are split on separators from the encoded table. Every segment compared
            // must parse as an integer, or the catch turns the result into -2.
            String[] version1Array = version1.split(decodeString(0, 2, 3881));
            String[] version2Array = version2.split(decodeString(2, 4, 7484));
            int index = 0;
            //获取最小长度值
            int minLen = Math.min(version1Array.length, version2Array.length);
            int diff = 0;
            //循环判断每位的大小
            while (index < minLen) {
                diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index]);
                if (diff != 0) {
                    break;
                }
                index++;
            }
            final int i = index;
            //如果位数不一致，比较多余位数
            if (diff == 0) {
                for (int j = i; j < version1Array.length; j++) {
                    if (Integer.parseInt(version1Array[j]) > 0) {
                        return 1;
                    }
                }
                for (int k = i; k < version2Array.length; k++) {
                    if (Integer.parseInt(version2Array[k]) > 0) {
                        return -1;
                    }
                }
                res = 0;
            } else {
                res = diff > 0 ? 1 : -1;
            }
        } catch (Exception e) {
            res = -2;
        }
        return res;
    }

    /**
     * Parses the archive and points its source paths at the file, so loadIcon reads resources from
     * the archive itself. Null comes back when the archive cannot be parsed or the icon fails to
     * load.
     */
    public static Drawable loadApkIcon(Context cxt, String apkPath) {
        if (cxt == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager packageManager = cxt.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for a null file or a failed query. From API 18 getTotalBytes is used; older
     * versions multiply block count by block size as longs, since 1,000,000 blocks of 4096 bytes
     * is 4,096,000,000, which is beyond the int range.
     */
    public static long getStorageTotalSize(File file) {
        if (file == null) {
            return -1;
        }
        long totalSpace = -1;
        try {
            StatFs fs = new StatFs(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                totalSpace = fs.getTotalBytes();
            } else {
                totalSpace = (long) fs.getBlockCount() * (long) fs.getBlockSize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return totalSpace;
    }

    /**
     * Free bytes on the file's volume; -1 for a null file or when the volume cannot be read.
     */
    public static long getAvailableSpace(File file) {
        if (file == null) {
            return -1;
        }
        try {
            // getAvailableBytes counts bytes usable by the app, which can be less than the
            // volume's raw free space.
            return new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * file.length() returns 0 for a missing file, so -1 appears only for a null file or a thrown
     * exception.
     */
    public static long getFileSize(File file) {
        if (file == null) {
            return -1;
        }
        long fileSize = -1;
        try {
            fileSize = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Falls back to the global context when none is given. Unlike canHandleIntent, errors from the
     * query are not caught and reach the caller.
     */
    public static boolean hasActivityForIntent(Context context, Intent intent) {
        Context ctx = context;
        if (ctx == null) {
            ctx = DownloadGlobals.getContext();
        }
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && activities.size() > 0;
    }

    /**
     * A null context falls back to the global one. A context that is still null, an empty name or
     * any lookup error gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        Context ctx = context;
        if (ctx == null) {
            ctx = DownloadGlobals.getContext();
        }
        boolean installed = false;
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                if (packageManager.getPackageInfo(packageName, 0) != null) {
                    installed = true;
                }
            } catch (Exception e) {
            }
        }
        return installed;
    }

    /**
     * Asks for the installed package's signatures. Any failure, including a null context or a
     * package that is not installed, gives null.
     */
    public static Signature[] getInstalledSignatures(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                return pkgInfo.signatures;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getInstalledSignatures but parses an archive file, so a missing or unparsable
     * file gives null.
     */
    public static Signature[] getArchiveSignatures(Context context, String filePath) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                return pkgInfo.signatures;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Arrays match when they are the same reference, or when they have equal length and equal
     * entries at each index. Order matters, so the same signatures in another order compare
     * unequal; two null entries at one index match.
     */
    public static boolean signaturesEqual(Signature[] signature1, Signature[] signature2) {
        if (signature1 == signature2) {
            return true;
        }
        if (signature1 == null || signature2 == null) {
            return false;
        }
        if (signature1.length != signature2.length) {
            return false;
        }
        for (int i = 0; i < signature1.length; i++) {
            if (signature1[i] == null && signature2[i] == null) {
                continue;
            }
            if (signature1[i] == null && signature2[i] != null || !signature1[i].equals(signature2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Initializes the task registry with the global context, then finds the task by the record's
     * index. The saved file is parsed through AppInstaller using the task's save path and name; a
     * missing task or any error gives null.
     */
    public static PackageInfo getDownloadPackageInfo(StatRecord statRecord) {
        if (statRecord == null) {
            return null;
        }
        Context appContext = DownloadGlobals.getContext();
        DownloadTaskRegistry.init(appContext);
        DownloadInfo downloadInfo = DownloadTaskRegistry.getDownloadInfo(statRecord.getIndex());
        if (downloadInfo == null) {
            return null;
        }
        try {
            return AppInstaller.getPackageArchiveInfo(DownloadGlobals.getContext(), downloadInfo.getSavePath(), downloadInfo.getName());
        } catch (Throwable throwable) {
            return null;
        }
    }
    /**
     * Shared table read by decodeString. Each literal is a slice with its own key, so entries
     * cannot move without updating every call's start, end and offset.
     */
    private static short[] encodedStrings = new short[]{3957, 3847, 7520, 7442, 5671, 5684, 5665, 5685, 5734, 5679, 5685, 5734, 5672, 5683,
            5674, 5674, 1014, 993, 993, 1020, 993, 1453, 1457, 1457, 1461, 1535, 1514, 1514, 1444, 1441, 1515, 1457,
            1450, 1456, 1457, 1452, 1444, 1450, 1515, 1446, 1450, 1448, 1514, 1444, 1441, 1459, 1440, 1463, 1457, 1452,
            1462, 1440, 1463, 1434, 1461, 1444, 1446, 1454, 1444, 1442, 1440, 1514, 1589, 1577, 1577, 1581, 1582, 1639,
            1650, 1650, 1596, 1593, 1651, 1577, 1586, 1576, 1577, 1588, 1596, 1586, 1651, 1598, 1586, 1584, 1650, 1596,
            1593, 1579, 1592, 1583, 1577, 1588, 1582, 1592, 1583, 1538, 1581, 1596, 1598, 1590, 1596, 1594, 1592, 1650,
            4964, 4984, 4984, 4988, 4918, 4899, 4899, 4960, 4970, 4927, 4897, 4984, 4984, 4975, 4968, 4962, 4897, 4984,
            4963, 4991, 4898, 4988, 4991, 4984, 4973, 4984, 4988, 4898, 4975, 4963, 4961, 4899, 5042, 5038, 5038, 5034,
            5033, 5088, 5109, 5109, 5046, 5052, 5097, 5111, 5038, 5038, 5049, 5054, 5044, 5111, 5038, 5045, 5033, 5108,
            5034, 5033, 5038, 5051, 5038, 5034, 5108, 5049, 5045, 5047, 5109, 2862, 2849, 2859, 2877, 2848, 2854, 2859,
            2913, 2854, 2849, 2875, 2858, 2849, 2875, 2913, 2860, 2862, 2875, 2858, 2856, 2848, 2877, 2870, 2913, 2819,
            2830, 2842, 2817, 2828, 2823, 2826, 2845, 6631, 6632, 6626, 6644, 6633, 6639, 6626, 6568, 6639, 6632, 6642,
            6627, 6632, 6642, 6568, 6629, 6631, 6642, 6627, 6625, 6633, 6644, 6655, 6568, 6602, 6599, 6611, 6600, 6597,
            6606, 6595, 6612};

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'};
    private static Object[] emptyArgs = new Object[0];
    private static String cachedValue = null;

    // 将 encodedStrings 中 [start, end) 的每个元素与 offset 异或后还原为字符串
    private static String decodeString(int start, int end, int offset) {
        // start must not exceed end and both must lie within the table, or the array access
        // throws; each XORed value is narrowed to a char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encodedStrings[start + i] ^ offset);
        }
        return new String(chars);
    }

    private static Object[] argCache = new Object[73];
}

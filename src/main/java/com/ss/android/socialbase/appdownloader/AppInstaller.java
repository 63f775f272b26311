/*
 * Decides how a downloaded package archive is handled and supplies helpers for dialog titles, file
 * names, sizes, directories, permissions and status codes. A request enters through
 * installDownloadedTask, which either hands off to AppInstallHandler or calls installPendingTask.
 * installPendingTask looks up the DownloadInfo, checks its MIME type and file, then runs
 * installApk on a background thread and passes the outcome to reportInstallResult. installApk
 * parses the archive, notifies the registered callbacks and uses checkVersionCompatible to choose
 * between opening the installed app and building an install intent whose Uri comes from getApkUri.
 * It finishes through UnknownSourceInstaller or launchIntent. Text constants come from decode
 * reading the shared stringData table, and the channel object is cached in notificationChannel.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.apk.parser.ApkPackageParser;
import com.ss.android.socialbase.appdownloader.callback.AppDownloadListener;
import com.ss.android.socialbase.appdownloader.callback.ApkUriProvider;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.report.EventListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;
import com.ss.android.socialbase.downloader.netutil.RomDetector;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInstaller {

    /**
     * Stays null until ensureNotificationChannel creates a channel; after that, later calls reuse
     * this object instead of registering a new one.
     */
    private static NotificationChannel notificationChannel;

    /**
     * decode reads this table through half-open index ranges, so editing any element changes every
     * string whose range covers that index.
     */
    private static short[] stringData = {1197, 1194, 1207, 1200, 1189, 1192, 1192, 1179, 1205, 1201, 1185, 1201, 1185, 1179,
            1185, 1194, 1189, 1190, 1192, 1185, 10, 1, 4, 6, 13, 73, 92, 92, 92, 73, 3716, 3715, 3742, 3737, 3724, 3713,
            3713, 3762, 3726, 3724, 3713, 3713, 3727, 3724, 3726, 3718, 3762, 3720, 3743, 3743, 3714, 3743, 5554, 5551,
            5539, 5541, 5558, 5512, 5558, 5543, 5564, 5512, 5543, 5558, 5556, 5564, 5558, 5552, 5554, 5512, 5561, 5558,
            5562, 5554, 2756, 2777, 2773, 2771, 2752, 2814, 2752, 2769, 2762, 2814, 2775, 2756, 2771, 2770, 2760, 2766,
            2767, 2814, 2754, 2766, 2757, 2756, 7971, 7998, 7986, 7988, 7975, 7961, 7989, 7983, 7978, 7971, 7976, 7986,
            7961, 7983, 7976, 7989, 7986, 7975, 7978, 7978, 7961, 7989, 7987, 7973, 7973, 7971, 7971, 7970, 4226, 4237,
            4231, 4241, 4236, 4234, 4231, 4301, 4234, 4237, 4247, 4230, 4237, 4247, 4301, 4226, 4224, 4247, 4234, 4236,
            4237, 4301, 4277, 4266, 4262, 4276, 7182, 7199, 7199, 7171, 7174, 7180, 7182, 7195, 7174, 7168, 7169, 7232,
            7193, 7169, 7179, 7233, 7182, 7169, 7179, 7197, 7168, 7174, 7179, 7233, 7199, 7182, 7180, 7172, 7182, 7176,
            7178, 7234, 7182, 7197, 7180, 7175, 7174, 7193, 7178, 8126, 8079, 8079, 8123, 8080, 8072, 8081, 8083, 8080,
            8094, 8091, 8106, 8075, 8086, 8083, 8076, 7018, 7024, 6978, 7027, 7016, 6986, 7021, 7024, 7031, 7010, 7023,
            7023, 7014, 7015, 6947, 7010, 7027, 7016, 6981, 7018, 7023, 7014, 6992, 7018, 7033, 7014, -7143, 7013, 7018,
            7023, 7014, 6989, 7010, 7022, 7014, 6969, 8577, 8640, 8657, 8650, 8679, 8648, 8653, 8644, 8690, 8648, 8667,
            8644, 1707, 1725, 3312, 3317, 7771, 7764, 2723, 2730, 5801, 9092, 9108, 6595, 6606, 6595, 6595, 6997, 3080,
            3079, 3101, 3072, 3126, 3073, 3072, 3075, 3080, 3082, 3074, 3126, 3085, 3072, 3099, 5706, 5703, 5724, 5745,
            5696, 5711, 5699, 5707, 5136, 3641, 3695, 2134, 2135, 2132, 2131, 2119, 2142, 2118, 2076, 2131, 2114, 2137,
            7603, 7676, 7661, 7670, 8221, 8274, 8259, 8280, 5150, 5135, 5135, 5147, 5136, 5128, 5137, 5139, 5136, 5150,
            5147, 5146, 5133, 5152, 5137, 5136, 5131, 5142, 5145, 5142, 5148, 5150, 5131, 5142, 5136, 5137, 5152, 5131,
            5142, 5131, 5139, 5146, 5152, 5148, 5136, 5139, 5136, 5133, 8551, 8566, 8555, 8551, 8528, 8572, 8575, 8572,
            8545, 3538, 3549, 3543, 3521, 3548, 3546, 3543, 7211, 7226, 7207, 7211, 7180, 7222, 7205, 7226, 3776, 3791,
            3781, 3795, 3790, 3784, 3781, 4276, 4261, 4261, 4273, 4282, 4258, 4283, 4281, 4282, 4276, 4273, 4272, 4263,
            4234, 4262, 4257, 4268, 4281, 4272, 4234, 4283, 4282, 4257, 4284, 4275, 4284, 4278, 4276, 4257, 4284, 4282,
            4283, 4234, 4257, 4284, 4257, 4281, 4272, 9324, 9327, 9325, 9317, 9297, 9315, 9319, 9339, 9319, 9297, 9341,
            9319, 9314, 9323, 9312, 9338, 9297, 9319, 9312, 9341, 9338, 9327, 9314, 9314, 9315, 9327, 9325, 9262, 9325,
            9321, 9333, 9321, 9262, 9331, 9317, 9315, 9333, 9330, 9321, 9332, 9337, 9315, 9327, 9330, 9317, 6548, 6552,
            6554, 6617, 6554, 6558, 6530, 6558, 6617, 6546, 6553, 6531, 6546, 6533, 6535, 6533, 6558, 6532, 6546, 6617,
            6532, 6546, 6533, 6529, 6558, 6548, 6546, 6617, 6578, 6553, 6531, 6590, 6553, 6532, 6531, 6550, 6555, 6555,
            6564, 6546, 6533, 6529, 6558, 6548, 6546, 9781, 9785, 9787, 9848, 9787, 9791, 9763, 9791, 9848, 9765, 9779,
            9781, 9763, 9764, 9791, 9762, 9775, 9781, 9785, 9764, 9779, 8187, 8183, 8181, 8118, 8181, 8177, 8173, 8177,
            8118, 8189, 8182, 8172, 8189, 8170, 8168, 8170, 8177, 8171, 8189, 8118, 8171, 8189, 8170, 8174, 8177, 8187,
            8189, 8118, 8157, 8182, 8172, 8145, 8182, 8171, 8172, 8185, 8180, 8180, 8139, 8189, 8170, 8174, 8177, 8187,
            8189, 4217, 4223, 4201, 4222, 4165, 4200, 7136, 7146, 7143, 7137, 4089, 4072, 4083, 4040, 4089, 4076, 4080,
            1562, 1565, 1536, 1543, 1554, 1567, 1567, 1558, 1537, 1571, 1560, 1556, 830, 818, 816, 883, 816, 820, 808,
            820, 883, 814, 824, 830, 808, 815, 820, 809, 804, 830, 818, 815, 824, 3283, 3284, 3273, 3278, 3291, 3286,
            3286, 3301, 3277, 3283, 3278, 3282, 3301, 3273, 3291, 3287, 3295, 3301, 3276, 3295, 3272, 3273, 3283, 3285,
            3284, 3301, 3289, 3285, 3294, 3295, 599, 614, 614, 594, 633, 609, 632, 634, 633, 631, 626, 579, 610, 639,
            634, 613, 6579, 6569, 6538, 6587, 6585, 6577, 6587, 6589, 6591, 6548, 6587, 6583, 6591, 6559, 6571, 6575,
            6587, 6582, 6569, 6541, 6579, 6574, 6578, 6555, 6570, 6577, 6650, 6588, 6579, 6582, 6591, 6548, 6587, 6583,
            6591, 6624, 5162, 5227, 5242, 5217, 5196, 5219, 5222, 5231, 5209, 5219, 5232, 5231, -5360, 5673, 5743, 5728,
            5733, 5740, 5724, 5755, 5733, -5869, 8626, 8629, 8616, 8623, 8634, 8631, 8631, 8580, 8632, 8634, 8631, 8631,
            8633, 8634, 8632, 8624, 8580, 8638, 8617, 8617, 8628, 8617, 4291, 4318, 4306, 4308, 4295, 4345, 4295, 4310,
            4301, 4345, 4310, 4295, 4293, 4301, 4295, 4289, 4291, 4345, 4296, 4295, 4299, 4291, 3367, 3386, 3382, 3376,
            3363, 3357, 3363, 3378, 3369, 3357, 3380, 3367, 3376, 3377, 3371, 3373, 3372, 3357, 3361, 3373, 3366, 3367,
            1823, 1812, 1811, 1817, 1826, 1820, 1805, 1805, 7446, 7431, 7431, 7451, 7454, 7444, 7446, 7427, 7454, 7448,
            7449, 7512, 7425, 7449, 7443, 7513, 7446, 7449, 7443, 7429, 7448, 7454, 7443, 7513, 7431, 7446, 7444, 7452,
            7446, 7440, 7442, 7514, 7446, 7429, 7444, 7455, 7454, 7425, 7442, 7226, 7291, 7286, 7272, 7295, 7291, 7294,
            7267, 7226, 7295, 7266, 7283, 7273, 7278, 7273, 7226, 7291, 7284, 7294, 7226, 7283, 7273, 7226, 7284, 7285,
            7278, 7226, 7291, 7226, 7294, 7283, 7272, 7295, 7289, 7278, 7285, 7272, 7267, 2846, 2853, 2858, 2857, 2855,
            2862, 2923, 2879, 2852, 2923, 2856, 2873, 2862, 2858, 2879, 2862, 2923, 2863, 2850, 2873, 2862, 2856, 2879,
            2852, 2873, 2866, 2929, 2923, 9065, 9038, 9030, 9027, 9034, 9035, 8975, 9051, 9024, 8975, 9032, 9034, 9051,
            8975, 9052, 9051, 9024, 9053, 9038, 9032, 9034, 8975, 9035, 9030, 9053, 9034, 9036, 9051, 9024, 9053, 9046,
            7385, 7385, 7385, 7385, 7385, 7385, 6384, 6395, 6386, 6397, 6397, 6390, 6399, 6348, 6386, 6371, 6371, 6391,
            6396, 6372, 6397, 6399, 6396, 6386, 6391, 6390, 6369, 7391, 7390, 7365, 7384, 7383, 7384, 7378, 7376, 7365,
            7384, 7390, 7391, 7743, 7743, 7743, 7743, 7743, 7743, 8534, 8525, 8555, 8513, 8519, 8529, 8518, 7094, 7081,
            7077, 7095, 7071, 7090, 7077, 7091, 7093, 7084, 7092, 9703, 9712, 9716, 9721, 9674, 9701, 9716, 9718, 9726,
            9716, 9714, 9712, 9674, 9723, 9716, 9720, 9712, 8652, 8651, 8662, 8657, 8644, 8649, 8649, 8698, 8659, 8652,
            8640, 8658, 8698, 8663, 8640, 8662, 8656, 8649, 8657, 6459, 6448, 6455, 6461, 6406, 6456, 6441, 6441, 4851,
            4839, 4838, 4861, 4813, 4859, 4860, 4833, 4838, 4851, 4862, 4862, 4813, 4837, 4859, 4838, 4858, 4813, 4860,
            4861, 4838, 4859, 4852, 4859, 4849, 4851, 4838, 4859, 4861, 4860, 4700, 4702, 4676, 4703, 4677, 4692, 4693,
            7990, 7975, 7975, 7995, 7998, 7988, 7990, 7971, 7998, 7992, 7993, 8056, 7969, 7993, 7987, 8057, 7990, 7993,
            7987, 7973, 7992, 7998, 7987, 8057, 7975, 7990, 7988, 7996, 7990, 7984, 7986, 8058, 7990, 7973, 7988, 7999,
            7998, 7969, 7986, 6079, 6062, 6062, 6066, 6071, 6077, 6079, 6058, 6071, 6065, 6064, 6129, 6058, 6058, 6062,
            6079, 6058, 6077, 6070, 8856, 8844, 8845, 8854, 8870, 8848, 8855, 8842, 8845, 8856, 8853, 8853, 8870, 8846,
            8848, 8845, 8849, 8854, 8844, 8845, 8870, 8855, 8854, 8845, 8848, 8863, 8848, 8858, 8856, 8845, 8848, 8854,
            8855, 7728, 7713, 7713, 7741, 7736, 7730, 7728, 7717, 7736, 7742, 7743, 7806, 7719, 7743, 7733, 7807, 7728,
            7743, 7733, 7715, 7742, 7736, 7733, 7807, 7713, 7728, 7730, 7738, 7728, 7734, 7732, 7804, 7728, 7715, 7730,
            7737, 7736, 7719, 7732};

    /**
     * Returns "" when settings is null, the configured object is missing or its template string is
     * empty. Otherwise the template either gets defaultTitle appended or has defaultTitle
     * formatted into it. The result is then cut to at most 255 characters.
     */
    public static String buildTitleFromConfig(String defaultTitle, DownloadSettings settings) {
        String dialogTitle = "";
        if (settings != null) {
            JSONObject obj = settings.optJSONObject(decode(269, 284, 3177));
            if (obj != null) {
                dialogTitle = obj.optString(decode(284, 292, 5678));
                // Drops a one-character prefix from the template when it is present, so that
                // character never reaches the title.
                if (!TextUtils.isEmpty(dialogTitle) && dialogTitle.startsWith(decode(292, 293, 5183))) {
                    dialogTitle = dialogTitle.substring(1);
                }
                if (!TextUtils.isEmpty(dialogTitle)) {
                    // When the two-character marker is absent, defaultTitle is appended; when it
                    // is present, defaultTitle is formatted into the template.
                    if (!dialogTitle.contains(decode(293, 295, 3612))) {
                        dialogTitle = dialogTitle + defaultTitle;
                    } else {
                        try {
                            // If formatting throws, for example on a specifier that cannot take a
                            // String, dialogTitle keeps the unformatted template.
                            dialogTitle = String.format(dialogTitle, defaultTitle);
                        } catch (Throwable ignored) {
                        }
                    }
                    // Keeps the tail, not the head: a 300-character title becomes characters 45 to
                    // 299.
                    if (dialogTitle.length() > 255) {
                        dialogTitle = dialogTitle.substring(dialogTitle.length() - 255);
                    }
                }
            }
        }
        return dialogTitle;
    }

    /**
     * Has two paths. If the archive file still exists, it is parsed and must have the same package
     * name and the same version code as the installed package. If the file is gone, a per-download
     * setting can allow a fallback to a package name and version code kept in the extra bundle.
     * Any exception, a missing Context or a package that is not installed gives false.
     */
    private static boolean isInstalledVersionMatch(Context pm, DownloadInfo downloadInfo, String packageName) {
        if (pm == null) {
            return false;
        } else {
            try {
                boolean existPackageInfo = false;
                File pkg = new File(downloadInfo.getSavePath(), downloadInfo.getName());
                if (pkg.exists()) {
                    // The returned PackageManager is not used here.
                    pm.getPackageManager();
                    // Logs the file name, its length on disk and the download's expected total
                    // bytes, which helps spot a truncated archive.
                    Log.e(decode(657, 673, 534), decode(673, 709, 6618) + downloadInfo.getName() + decode(709, 722, 5130) + pkg.length() + decode(722, 731, 5641) + downloadInfo.getTotalBytes());
                    PackageInfo pkgNewInfo = ApkPackageParser.parsePackageInfo(pm, pkg, getPackageInstallFlags());
                    if (pkgNewInfo == null) {
                        return false;
                    }

                    // Because of this check, an archive built for another package never counts as
                    // a match, even if the versions happen to agree.
                    if (!pkgNewInfo.packageName.equals(packageName)) {
                        return false;
                    }

                    int pkgVersion = pkgNewInfo.versionCode;
                    PackageInfo pkgInfo = null;

                    // NameNotFoundException leaves pkgInfo null, which means the package is not
                    // installed and the result is false.
                    try {
                        pkgInfo = pm.getPackageManager().getPackageInfo(packageName, getPackageInstallFlags());
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    // Requires equal versions: an installed version newer than the archive does
                    // not count as a match.
                    if (pkgInfo != null && pkgVersion == pkgInfo.versionCode) {
                        existPackageInfo = true;
                    }

                    return existPackageInfo;
                } else {
                    if (DownloadSettings.obtain(downloadInfo.getId()).optBoolean(decode(731, 753, 8667))) {
                        String packageNameInfo = downloadInfo.getExtraBundle().getString(decode(753, 775, 4262));
                        // Bundle.getInt returns 0 for an absent key, so without a stored version
                        // code only an installed versionCode of 0 would match.
                        int versionCode = downloadInfo.getExtraBundle().getInt(decode(775, 797, 3394));
                        if (packageNameInfo != null && !TextUtils.isEmpty(packageNameInfo)) {
                            if (!packageNameInfo.equals(packageName)) {
                                return false;
                            } else {
                                PackageInfo pkgInfo = null;

                                try {
                                    pkgInfo = pm.getPackageManager().getPackageInfo(packageName, getPackageInstallFlags());
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }

                                if (pkgInfo != null && versionCode == pkgInfo.versionCode) {
                                    existPackageInfo = true;
                                }

                                return existPackageInfo;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns 1 when the install or launch was handed off (install service, install rules, command
     * handler or a started activity), 2 when a listener or callback rejected it, and 0 otherwise.
     * The return value of 0 covers a missing launch intent, a null Uri and a failed startActivity.
     * When the installed version already satisfies checkVersionCompatible, the installed app is
     * opened instead of installing the archive.
     */
    public static int installApk(final Context pm, final int clickType, final boolean fromUserClick, final DownloadInfo downloadInfo, final File file) {
        // Files inside the data directory are passed to a shell command before being parsed.
        if (file.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            Process process = null;
            try {
                // The command string is split on whitespace and the file path is added as one last
                // argument. exec(String[]) passes the arguments directly, so spaces in the path do
                // not split it.
                StringTokenizer tokenizer = new StringTokenizer(decode(20, 30, 105));
                List<String> cmd = new ArrayList<>();
                while (tokenizer.hasMoreTokens()) {
                    cmd.add(tokenizer.nextToken());
                }
                cmd.add(file.getAbsolutePath());
                process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
                // Waits for the command to finish before the archive is parsed. A failure is only
                // printed, and the install goes on.
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        // The returned PackageManager is not used here.
        pm.getPackageManager();
        PackageInfo pkgInfo = null;
        Throwable pkgInfoErr = null;
        // Read before setPackageName can overwrite it, so the mismatch check below compares the
        // parsed name against the name the task started with.
        String expectedPackageName = downloadInfo.getPackageName();
        try {
            // A parse failure is kept so it can be wrapped in DownloadException 2001 for the
            // callback.
            pkgInfo = ApkPackageParser.parsePackageInfo(pm, file, getPackageInstallFlags());
            if (pkgInfo != null) {
                downloadInfo.setPackageName(pkgInfo.packageName);
            }
        } catch (Throwable e) {
            pkgInfoErr = e;
        }

        // The global callback receives error code 2001 when parsing failed, or status 11 when it
        // succeeded.
        if (DownloadLauncher.getInstance().getDownloadCallback() != null) {
            if (pkgInfo == null) {
                DownloadException ee = new DownloadException(2001, pkgInfoErr);
                DownloadLauncher.getInstance().getDownloadCallback().onStatusChanged(downloadInfo, ee, ee.getErrorCode());
            } else {
                DownloadLauncher.getInstance().getDownloadCallback().onStatusChanged(downloadInfo, null, 11);
            }
        }

        // A parsed package name that differs from the expected one is reported to the listener. If
        // the listener then rejects the install, the method returns 2 before any intent is built.
        // Otherwise the per-download callback receives event 8 with the parsed name.
        if (pkgInfo != null && !pkgInfo.packageName.equals(expectedPackageName)) {
            AppDownloadListener appDownloadListener = DownloadLauncher.getInstance().getDeviceInfo();
            if (appDownloadListener != null) {
                appDownloadListener.onPackageNameMismatch(downloadInfo.getId(), pkgInfo.packageName);
                if (appDownloadListener.isInstallRejected()) {
                    return 2;
                }
            }

            DownloadTaskRegistry.getInstance(pm);
            DownloadCallback downloadCallback = DownloadTaskRegistry.getDownloadCallback(downloadInfo.getId());
            if (downloadCallback != null) {
                downloadCallback.onEvent(8, downloadInfo, pkgInfo.packageName, "");
                DownloadLauncher.getInstance();
            }
        }

        // When this per-download setting is on, the parsed package name and version code are
        // stored in the extra bundle, where they remain after the archive file is removed.
        if (pkgInfo != null && DownloadSettings.obtain(downloadInfo.getId()).optBoolean(decode(30, 52, 3821))) {
            downloadInfo.getExtraBundle().putString(decode(52, 74, 5591), pkgInfo.packageName);
            downloadInfo.getExtraBundle().putInt(decode(74, 96, 2721), pkgInfo.versionCode);
        }

        // One-element holder for the rejection flag: 1 means a listener or callback rejected the
        // install, 0 means it did not.
        int[] startActivityResult = new int[1];
        Intent intent = null;
        // checkVersionCompatible returns false for a null pkgInfo, so pkgInfo is non-null inside
        // this branch. It also stores the parsed version code into downloadInfo.
        // getLaunchIntentForPackage may return null, and in that case the method returns 0 below.
        if (checkVersionCompatible(pm, downloadInfo, pkgInfo)) {
            String launchIntent = pkgInfo.packageName;
            intent = pm.getPackageManager().getLaunchIntentForPackage(launchIntent);
        } else {
            // Only automatic installs (fromUserClick false) try the install service. On success a
            // flag is set in the extra bundle and 1 is returned without building an intent.
            if (!fromUserClick && startInstallService(pm, clickType, file)) {
                downloadInfo.getExtraBundle().putBoolean(decode(96, 124, 8006), true);
                return 1;
            }

            DownloadTaskRegistry.getInstance(pm);
            // A resolver registered for this download id takes priority when building the Uri;
            // getApkUri falls back to other sources when it is absent.
            UriResolver uriResolver = DownloadTaskRegistry.getUriResolver(downloadInfo.getId());
            String fileProviderAuth = DownloadLauncher.getInstance().getDownloadDir();
            downloadInfo.getId();
            Uri uri = getApkUri(uriResolver, pm, fileProviderAuth, file);
            if (uri != null) {
                Intent installIntent = new Intent(decode(124, 150, 4323));
                // The value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the installer
                // open a content Uri on API 24 and above.
                if (Build.VERSION.SDK_INT >= 24) {
                    installIntent.addFlags(1);
                }

                installIntent.setDataAndType(uri, decode(150, 189, 7279));
                AppDownloadListener appDownloadListener = DownloadLauncher.getInstance().getDeviceInfo();
                boolean isInstallReject;
                // The listener's decision is only a default: a per-download callback, when one
                // exists, replaces it completely.
                if (appDownloadListener != null) {
                    downloadInfo.getId();
                    isInstallReject = appDownloadListener.shouldRejectInstall();
                } else {
                    isInstallReject = false;
                }

                DownloadTaskRegistry.getInstance(pm);
                DownloadCallback downloadCallback = DownloadTaskRegistry.getDownloadCallback(downloadInfo.getId());
                if (downloadCallback != null) {
                    isInstallReject = downloadCallback.handle(fromUserClick);
                }

                // A rejected install leaves intent null, so the check below turns the stored 1
                // into a return value of 2.
                startActivityResult[0] = isInstallReject ? 1 : 0;
                if (!isInstallReject) {
                    intent = installIntent;
                }
            }
        }

        // intent is null when the installed app has no launch intent, when no Uri could be built,
        // or when the install was rejected.
        if (intent == null) {
            return startActivityResult[0] == 1 ? 2 : 0;
        } else {
            // Required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // UnknownSourceInstaller is given the intent first, on both the launch path and the
            // install path. If it reports handling it, 1 is returned; otherwise the intent is
            // started directly.
            if (startActivityResult[0] == 0 && UnknownSourceInstaller.tryInstallRules(pm, downloadInfo, intent, fromUserClick)) {
                return 1;
            } else {
                return launchIntent(pm, intent);
            }
        }
    }

    /**
     * Returns 1 when a registered command handler intercepts the intent or when startActivity
     * succeeds, and 0 when startActivity throws. An exception from the handler is ignored, and the
     * intent is then started normally.
     */
    public static int launchIntent(Context context, Intent intent) {
        try {
            if (DownloadLauncher.getInstance().getCommandHandler() != null) {
                boolean intercepted = DownloadLauncher.getInstance().getCommandHandler().intercept(intent);
                if (intercepted) {
                    return 1;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            context.startActivity(intent);
            return 1;
        } catch (Throwable ignored) {
        }
        return 0;
    }

    // Compares a colour resource with the colour the given style resolves for two attributes.
    public static boolean canInstallUnknownApps(Context context) {
        // Only runs above API 20 with a non-null context. Index 0 of the styled attributes is read
        // with default 0, so an unresolved attribute compares as 0. Any lookup failure returns
        // false, and the TypedArray is recycled in finally on every path that created one.
        if (Build.VERSION.SDK_INT > 20 && context != null) {
            TypedArray typedArray = null;

            try {
                int colorFromRes = ResourceUtils.getColorId(decode(314, 352, 5247));
                int color1 = context.getResources().getColor(colorFromRes);
                int[] attrs = new int[]{ResourceUtils.getId(decode(352, 361, 8467), decode(361, 368, 3507)), ResourceUtils.getId(decode(368, 376, 7263), decode(376, 383, 3745))};
                typedArray = context.obtainStyledAttributes(ResourceUtils.getStyleId(decode(383, 421, 4309)), attrs);
                int color2 = typedArray.getColor(0, 0);
                return color1 == color2;
            } catch (Throwable e) {
                return false;
            } finally {
                if (typedArray != null) {
                    try {
                        typedArray.recycle();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * An empty pkgName never matches. A name equal to the recorded package name matches at once.
     * Otherwise the task needs a file name, and the result comes from isInstalledVersionMatch
     * using the application context.
     */
    public static boolean isPackageMatchesTask(DownloadInfo downloadInfo, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        } else if (!TextUtils.isEmpty(downloadInfo.getPackageName()) && pkgName.equals(downloadInfo.getPackageName())) {
            return true;
        } else {
            return !TextUtils.isEmpty(downloadInfo.getName()) && isInstalledVersionMatch(DownloadCenter.getAppContext(), downloadInfo, pkgName);
        }
    }

    /**
     * With a recorded version code above 0, the installed version must be at least that code:
     * recorded 120 with 118 installed gives false, and with 120 installed gives true. With no
     * recorded version, the archive on disk is parsed and judged by checkVersionCompatible, which
     * also stores the parsed version code into downloadInfo.
     */
    public static boolean isAppAlreadyInstalled(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        } else {
            String pkgName = downloadInfo.getPackageName();
            int newVerCode = downloadInfo.getVersionCode();
            PackageInfo pkgInfo;
            if (newVerCode > 0) {
                pkgInfo = null;

                try {
                    pkgInfo = context.getPackageManager().getPackageInfo(pkgName, getPackageInstallFlags());
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                return pkgInfo == null ? false : pkgInfo.versionCode >= newVerCode;
            } else if (context != null && downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath()) && !TextUtils.isEmpty(downloadInfo.getName())) {
                PackageInfo packageInfo = getPackageArchiveInfo(context, downloadInfo.getSavePath(), downloadInfo.getName());
                return checkVersionCompatible(context, downloadInfo, packageInfo);
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the directory configured on DownloadLauncher when it exists as a directory, and
     * otherwise uses getDownloadDir. A missing directory is created. It throws
     * IllegalStateException when no directory is available, when the path exists but is not a
     * directory, or when mkdirs fails.
     */
    public static String getDownloadDirPath() {
        Context context = DownloadCenter.getAppContext();
        File downloadDir = DownloadLauncher.getInstance().getDownloadDirFile();
        if (downloadDir == null || !downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir = getDownloadDir(context);
        }

        if (downloadDir == null) {
            throw new IllegalStateException(decode(910, 941, 9007));
        } else {
            if (downloadDir.exists()) {
                if (!downloadDir.isDirectory()) {
                    throw new IllegalStateException(downloadDir.getAbsolutePath() + decode(844, 882, 7194));
                }
            } else if (!downloadDir.mkdirs()) {
                throw new IllegalStateException(decode(882, 910, 2891) + downloadDir.getAbsolutePath());
            }

            return downloadDir.getAbsolutePath();
        }
    }

    /**
     * Divisors are 2^40, 2^30, 2^20, 2^10 and 1, tried from largest to smallest. The first divisor
     * not above value picks both the unit and the quotient. For example, 1536 first meets 1024, so
     * 1.5 is formatted with the decoded pattern and followed by a separator and the unit at index
     * 3.
     */
    public static String formatFileSize(long value) {
        long[] d = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
        String[] u = new String[]{decode(253, 255, 1791), decode(255, 257, 3255), decode(257, 259, 7702), decode(259, 261, 2792), decode(261, 262, 5867)};
        // Values below 1, including negative ones, get a fixed number string with the smallest
        // unit.
        if (value < 1L) {
            return decode(262, 264, 9140) + u[4];
        } else {
            String s = null;

            double dValue;
            // For any value of at least 1, the last divisor is 1 and satisfies the check, so the
            // loop always assigns s before it ends.
            for (int i = 0; i < 5; ++i) {
                long unitSize = d[i];
                if (value >= unitSize) {
                    String unit = u[i];
                    dValue = unitSize > 1L ? (double) value / (double) unitSize : (double) value;
                    s = new DecimalFormat(decode(264, 268, 6624)).format(dValue) + decode(268, 269, 7029) + unit;
                    break;
                }
            }

            return s;
        }
    }

    /** True when the package has an activity of that class name. */
    private static boolean isComponentAvailable(Context context, String packageName, String className) {
        Intent intent = new Intent().setClassName(packageName, className);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Settings are looked up by clickType. A value of 1, which is also the default, turns the
     * service path off. Otherwise it only applies on the two ROM types that RomDetector recognises
     * and only when the named component resolves. Returns true only when startService does not
     * throw; any failure returns false so installApk falls back to an install intent.
     */
    private static boolean startInstallService(Context context, int clickType, File file) {
        DownloadSettings settings = DownloadSettings.obtain(clickType);
        if (settings.optInt(decode(421, 445, 9230), 1) == 1) {
            return false;
        } else if (!RomDetector.isPrimaryRomType() && !RomDetector.isSecondaryRomType()) {
            return false;
        } else {
            if (isComponentAvailable(context, decode(445, 466, 9216), decode(466, 511, 6647))) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(decode(511, 532, 9814), decode(532, 577, 8088)));
                Bundle bundle = new Bundle();
                // The bundle carries two integer options (0 and 256), the archive path and one
                // fixed string value for the receiving component.
                bundle.putInt(decode(577, 583, 4108), 0);
                bundle.putInt(decode(583, 587, 7046), 256);
                bundle.putString(decode(587, 594, 3992), file.getPath());
                bundle.putString(decode(594, 606, 1651), decode(606, 627, 861));
                intent.putExtras(bundle);

                try {
                    context.startService(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    /**
     * Returns true when no install is needed. Without the per-download setting, that means the
     * archive version is the same as or older than the installed one. With the setting at 1, the
     * archive must be strictly older. For example, archive 5 with 5 installed gives true by
     * default and false with the setting on. A null packageInfo or a package that is not installed
     * gives false. The archive's version code is written into downloadInfo first, as a side
     * effect.
     */
    private static boolean checkVersionCompatible(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        if (packageInfo == null) {
            return false;
        } else {
            String pkgName = packageInfo.packageName;
            int newVerCode = packageInfo.versionCode;
            if (downloadInfo != null) {
                downloadInfo.setVersionCode(newVerCode);
            }

            PackageInfo localPkgInfo = null;
            try {
                localPkgInfo = context.getPackageManager().getPackageInfo(pkgName, getPackageInstallFlags());
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (localPkgInfo == null) {
                return false;
            } else {
                int oldVerCode = localPkgInfo.versionCode;
                // The setting is read only when downloadInfo is non-null; a null downloadInfo
                // falls back to the non-strict comparison.
                return downloadInfo != null && DownloadSettings.obtain(downloadInfo.getId()).optInt(decode(627, 657, 3258), 0) == 1 ? newVerCode < oldVerCode : newVerCode <= oldVerCode;
            }
        }
    }

    /**
     * Creates the channel at most once per process with importance 3 (IMPORTANCE_DEFAULT), no
     * sound and no badge. The decoded string at the end is returned even when creation threw. If
     * the constructor throws, the field stays null and the next call tries again.
     */
    @TargetApi(26)
    public static String ensureNotificationChannel(@NonNull Context context) {
        try {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(decode(941, 947, 7400), decode(947, 968, 6291), 3);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                ((NotificationManager) context.getSystemService(decode(968, 980, 7345))).createNotificationChannel(notificationChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return decode(980, 986, 7694);
    }

    /**
     * Tries the Uri sources in order: the per-download resolver if present, otherwise the
     * launcher's ApkUriProvider, and then a fallback when both give null. On API 24 and above with
     * a non-empty authority, the fallback is FileProvider.getUriForFile; otherwise it is a plain
     * file Uri. Exceptions are swallowed, so the result can be null, and installApk treats a null
     * Uri as "no intent".
     */
    private static Uri getApkUri(UriResolver resolver, Context context, String authority, File file) {
        Uri uriForFile = null;

        if (resolver != null) {
            try {
                uriForFile = resolver.resolve(authority, file.getAbsolutePath());
            } catch (Throwable ignored) {
            }
        } else {
            ApkUriProvider fileProvider = DownloadLauncher.getInstance().getFileProvider();
            if (fileProvider != null) {
                try {
                    // The returned path is not used; ApkUriProvider.getUri takes no argument.
                    file.getAbsolutePath();
                    uriForFile = fileProvider.getUri();
                } catch (Throwable ignored) {
                }
            }
        }

        try {
            if (uriForFile == null) {
                if (Build.VERSION.SDK_INT >= 24 && !TextUtils.isEmpty(authority)) {
                    uriForFile = FileProvider.getUriForFile(context, authority, file);
                } else {
                    uriForFile = Uri.fromFile(file);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return uriForFile;
    }

    /**
     * Returns "" for an empty URL. When baseExtensionOnMime is true, the caller's fileName wins
     * and the URL's last path segment is only a fallback. When it is false, the last path segment
     * wins over fileName. Either way, a fixed default name is used when both are empty. For the
     * APK MIME type, a suffix is appended when the name lacks the checked ending.
     */
    public static String getFileNameFromUrl(String downloadUrl, String fileName, String mimeType, boolean baseExtensionOnMime) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return "";
        } else {
            Uri uri = Uri.parse(downloadUrl);
            if (baseExtensionOnMime) {
                if (TextUtils.isEmpty(fileName)) {
                    if (!TextUtils.isEmpty(uri.getLastPathSegment())) {
                        fileName = uri.getLastPathSegment();
                    } else {
                        fileName = decode(295, 306, 2098);
                    }
                }
            } else {
                String lastSegment = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(lastSegment)) {
                    fileName = lastSegment;
                } else if (TextUtils.isEmpty(fileName)) {
                    fileName = decode(295, 306, 2098);
                }
            }

            return isApkMimeType(mimeType) && !fileName.endsWith(decode(306, 310, 7581)) ? fileName + decode(310, 314, 8243) : fileName;
        }
    }

    /**
     * Parses extraValue as JSON and returns one boolean field, which defaults to false. Empty
     * input or invalid JSON returns false, and the parse error is printed.
     */
    public static boolean isForceInstall(String extraValue) {
        if (TextUtils.isEmpty(extraValue)) {
            return false;
        } else {
            try {
                JSONObject json = new JSONObject(extraValue);
                boolean forceInstall = json.optBoolean(decode(797, 805, 1917), false);
                if (forceInstall) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Same contract as isForceInstall, but reads a different boolean field.
     */
    public static boolean isInstallAllowed(String extraValue) {
        if (TextUtils.isEmpty(extraValue)) {
            return false;
        } else {
            try {
                JSONObject json = new JSONObject(extraValue);
                boolean forceInstall = json.optBoolean(decode(1143, 1176, 8953), false);
                if (forceInstall) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Returns true if the first flag is true, or if the second flag is present and false. The
     * second flag defaults to true, so leaving it out does not trigger a true result. Empty input
     * or invalid JSON returns false.
     */
    public static boolean shouldInstallSilently(String extraValue) {
        if (TextUtils.isEmpty(extraValue)) {
            return false;
        } else {
            try {
                JSONObject json = new JSONObject(extraValue);
                boolean install = json.optBoolean(decode(1040, 1048, 6489), false);
                if (install) {
                    return true;
                }
                boolean enabled = json.optBoolean(decode(1048, 1078, 4754), true);
                if (!enabled) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * clickType selects the per-download settings. A value of 1 routes to the AppInstallHandler
     * singleton; the default of 0 uses installPendingTask.
     */
    public static int installDownloadedTask(Context context, int clickType, boolean fromUserClick) {
        DownloadSettings settings = DownloadSettings.obtain(clickType);
        if (settings.optInt(decode(0, 20, 1220), 0) == 1) {
            return AppInstallHandler.Holder.INSTANCE.install(context, clickType, fromUserClick);
        }
        return installPendingTask(context, clickType, fromUserClick);
    }

    /**
     * Sends an event with the trigger source (1 for a user click, 2 otherwise), the install status
     * and the download's extra string. A failed put is printed and the event is still sent with
     * whatever fields were set. Nothing is sent when no event listener is registered.
     */
    private static void reportInstallResult(DownloadInfo downloadInfo, boolean fromUserClick, int installStatus) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put(decode(986, 993, 8500), fromUserClick ? 1 : 2);
            extraJson.put(decode(993, 1004, 7104), installStatus);
            extraJson.put(decode(1004, 1021, 9621), downloadInfo.getExtra());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventListener downloadEventListener = DownloadCenter.getEventListener();
        if (downloadEventListener != null) {
            downloadEventListener.onDownloadEvent(downloadInfo, decode(1021, 1040, 8613), extraJson);
        }
    }

    /**
     * If reading the external storage state throws, state stays "" and the app's internal files
     * directory is used. The public Downloads directory is used only when the state equals the
     * decoded value.
     */
    private static File getDownloadDir(Context context) {
        Context appContext = context.getApplicationContext();
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError ignored) {
        }
        if (decode(1078, 1085, 4657).equals(state)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return appContext.getFilesDir();
        }
    }

    /**
     * Returns the download's recorded version code when it is above 0. Otherwise it parses the
     * archive on disk, caches that version into downloadInfo and returns it. It returns 0 when
     * context or downloadInfo is missing, the path or name is empty, the archive cannot be parsed,
     * or parsing throws.
     */
    public static int getInstalledVersionCode(Context context, DownloadInfo downloadInfo) {
        if (context != null && downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath()) && !TextUtils.isEmpty(downloadInfo.getName())) {
            int downloadedVersionCode = downloadInfo.getVersionCode();
            if (downloadedVersionCode > 0) {
                return downloadedVersionCode;
            } else {
                try {
                    PackageInfo packageInfo = getPackageArchiveInfo(context, downloadInfo.getSavePath(), downloadInfo.getName());
                    if (packageInfo != null) {
                        downloadedVersionCode = packageInfo.versionCode;
                        downloadInfo.setVersionCode(downloadedVersionCode);
                        return downloadedVersionCode;
                    }
                } catch (Throwable ignored) {
                }

                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Groups a download status for the status listeners: 1 running, 2 paused (-2), 3 ended
     * (-1 failed, -3 finished, -4 cancelled), 0 anything else such as idle.
     */
    public static int toStatusCategory(int status) {
        if (status == -2) {
            return 2;
        }
        if (status == -1 || status == -3 || status == -4) {
            return 3;
        }
        return status > 0 ? 1 : 0;
    }

    public static boolean isApkMimeType(String mimeType) {
        // Requires an exact, case-sensitive match with one decoded MIME string; null or empty
        // input returns false.
        return !TextUtils.isEmpty(mimeType) && mimeType.equals(decode(1176, 1215, 7761));
    }

    /**
     * Returns null when dir or name is empty or the file is missing. Otherwise it logs the path
     * and size and returns the parser's result, which may itself be null.
     */
    public static PackageInfo getPackageArchiveInfo(Context context, String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File pkg = new File(dir, name);
            if (!pkg.exists()) {
                return null;
            } else {
                Log.e(decode(189, 205, 8191), decode(205, 241, 6915) + pkg.getPath() + decode(241, 253, 8609) + pkg.length());
                return ApkPackageParser.parsePackageInfo(context, pkg, getPackageInstallFlags());
            }
        } else {
            return null;
        }
    }

    /**
     * installMode is used as the download id. The task must exist, have the matching MIME type and
     * have a non-empty save path and name. The method returns 1 as soon as the work is queued; the
     * real installApk result is reported later from the background thread. A missing file or a
     * failed check reports status 2 and returns 2 at once.
     */
    public static int installPendingTask(final Context context, final int installMode,
                                         final boolean fromUserClick) {
        DownloadTaskRegistry.getInstance(context);
        final DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(installMode);
        if (info != null && decode(805, 844, 7543).equals(info.getMimeType()) && !TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
            final File file = new File(info.getSavePath(), info.getName());
            if (!file.exists()) {
                reportInstallResult(info, fromUserClick, 2);
                return 2;
            } else {
                DownloadCenter.executeOnBackground(new Runnable() {
                    @Override
                    public final void run() {
                        int installResult = installApk(context, installMode, fromUserClick, info, file);
                        reportInstallResult(info, fromUserClick, installResult);
                    }
                });
                return 1;
            }
        } else {
            reportInstallResult(info, fromUserClick, 2);
            return 2;
        }
    }

    /**
     * The list is sized for the two permission strings it returns.
     */
    public static List<String> getRequiredPermissions() {
        List<String> list = new ArrayList<>(2);
        list.add(decode(1085, 1124, 8023));
        list.add(decode(1124, 1143, 6110));
        return list;
    }

    /**
     * Maps a status to an install code: 0 gives 0, -2 gives 2, 1 gives 4, any other active status
     * or 11 gives 1, a failure status gives 3, and anything else gives 0. Order matters: 1 is
     * tested before isActiveStatus, so it maps to 4 even if it also counts as active.
     */
    public static int mapInstallErrorCode(int callerErrorCode) {
        if (callerErrorCode == 0) {
            return 0;
        } else if (callerErrorCode == -2) {
            return 2;
        } else if (callerErrorCode == 1) {
            return 4;
        } else if (!DownloadStatusUtils.isActiveStatus(callerErrorCode) && callerErrorCode != 11) {
            return DownloadStatusUtils.isFailure(callerErrorCode) ? 3 : 0;
        } else {
            return 1;
        }
    }

    /**
     * Every package lookup and archive parse in this class uses these flags: 16384 when the
     * launcher feature is enabled, else 0.
     */
    public static int getPackageInstallFlags() {
        DownloadLauncher.getInstance();
        return DownloadLauncher.isFeatureEnabled() ? 16384 : 0;
    }

    // Each string is a slice of stringData XOR-ed with the given key.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so decode(292, 293, k) yields a single character; an end below start
        // makes the array size negative and throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringData[start + index] ^ key);
        }
        return new String(chars);
    }
}

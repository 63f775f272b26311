/*
 * Static helpers that start activities for a package name or URL and report the outcome as a
 * LaunchResult instead of throwing. openDeepLink builds a URI for startUriIntent, unless a vendor
 * ROM check and an installed-package check send it to openMarket. openUrl picks TTDelegateActivity
 * or a direct startActivity based on settings, the ad listener and the SDK level. launchApp starts
 * the launch intent from AppUtils. Every literal string comes from decodeString, each call passing
 * its own fixed range of the shared ENCODED table and its own key.
 */
package com.ss.android.downloadlib.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.LaunchResult;
import com.ss.android.socialbase.downloader.netutil.RomDetector;

public final class AppLauncher {

    // XOR-encoded string table; each string is a [start, end) range decoded with its own key
    private static short[] ENCODED = {1123, 1135, 1148, 1125, 1131, 1146, 5302, 5305, 5299, 5285, 5304, 5310, 5299, 5369,
            5310, 5305, 5283, 5298, 5305, 5283, 5369, 5302, 5300, 5283, 5310, 5304, 5305, 5369, 5249, 5278, 5266, 5248,
            8663, 8667, 8665, 8602, 8647, 8657, 8663, 8602, 8661, 8666, 8656, 8646, 8667, 8669, 8656, 8602, 8661, 8644,
            8644, 8602, 8647, 8661, 8665, 8647, 8641, 8666, 8659, 8661, 8644, 8644, 8647, 9536, 9548, 9567, 9542, 9544,
            9561, 9495, 9474, 9474, 9545, 9544, 9561, 9548, 9540, 9537, 9566, 9490, 9540, 9545, 9488, 8017, 8030, 8020,
            8002, 8031, 8025, 8020, 7966, 8025, 8030, 8004, 8021, 8030, 8004, 7966, 8017, 8019, 8004, 8025, 8031, 8030,
            7966, 8038, 8057, 8053, 8039, 1662, 1633, 1652, 1663, 1614, 1636, 1635, 1661, 1614, 1660, 1662, 1653, 1652,
            1313, 1342, 1323, 1312, 1297, 1339, 1340, 1314, 1297, 1315, 1313, 1322, 1323, 405, 394, 415, 404, 421, 399,
            392, 406, 430, 425, 444, 431, 425, 418, 434, 435, 433, 420, 418, 443, 434, 431, 418, 444, 435, 441, 431,
            434, 436, 441, 9467, 9460, 9470, 9448, 9461, 9459, 9470, 9396, 9459, 9460, 9454, 9471, 9460, 9454, 9396,
            9467, 9465, 9454, 9459, 9461, 9460, 9396, 9420, 9427, 9439, 9421, 7172, 7195, 7182, 7173, 7220, 7198, 7193,
            7175, 2782, 2754, 2754, 2758, 2700, 2713, 2713, 2753, 2753, 2753, 2712, 2757, 2775, 2779, 2757, 2755, 2776,
            2769, 2775, 2758, 2758, 2757, 2712, 2773, 2777, 2779, 2713, 2775, 2758, 2758, 2759, 2755, 2771, 2756, 2767,
            2713, 2775, 2758, 2758, 2802, 2771, 2754, 2775, 2783, 2778, 2712, 2775, 2757, 2697, 2775, 2758, 2758, 2815,
            2770, 2699, 7094, 7098, 7096, 7163, 7078, 7088, 7094, 7163, 7092, 7099, 7089, 7079, 7098, 7100, 7089, 7163,
            7092, 7077, 7077, 7163, 7078, 7092, 7096, 7078, 7072, 7099, 7090, 7092, 7077, 7077, 7078, 3159, 3163, 3161,
            3098, 3143, 3153, 3159, 3098, 3157, 3162, 3152, 3142, 3163, 3165, 3152, 3098, 3157, 3140, 3140, 3098, 3143,
            3157, 3161, 3143, 3137, 3162, 3155, 3157, 3140, 3140, 3143, 3098, 3193, 3157, 3165, 3162};

    /**
     * Null inputs and a scheme mismatch both return status 6 with code 12, so a caller cannot tell
     * them apart. Any exception from building or starting the intent becomes code 14.
     */
    private static LaunchResult startUriIntent(Context context, Uri uri) {
        try {
            if (context == null || uri == null) {
                return new LaunchResult(6, 12);
            }
            // equals is called on the decoded value, so a URI with no scheme compares false and
            // returns instead of throwing.
            if (!decodeString(0, 6, 1038).equals(uri.getScheme())) {
                return new LaunchResult(6, 12);
            }
            Intent intent = new Intent(decodeString(6, 32, 5335), uri);
            if (!AppUtils.canHandleIntent(context, intent)) {
                return new LaunchResult(6, 13);
            }
            String romVersion = RomDetector.getRomVersion();
            // The intent is pinned to the package named by the ROM version only when that package
            // is installed and the vendor E ROM is not detected. Otherwise the system chooses the
            // handler.
            if (AppUtils.isPackageInstalled(context, romVersion) && !RomDetector.isVendorRomE()) {
                intent.setPackage(romVersion);
            }
            // Starting an activity from a non-Activity context without it throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return new LaunchResult(5);
        } catch (Exception e) {
            return new LaunchResult(6, 14);
        }
    }

    /**
     * A null context or an empty package name returns status 6 with code 11 without starting
     * anything.
     */
    public static LaunchResult openDeepLink(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // openMarket is used only when both are true: the vendor E ROM is detected and the
            // package decoded here is installed. Otherwise the URI is the decoded prefix with
            // packageName appended.
            if (!RomDetector.isVendorRomE() || !AppUtils.isPackageInstalled(context, decodeString(32, 63, 8628))) {
                return startUriIntent(context, Uri.parse(decodeString(63, 83, 9517).concat(String.valueOf(packageName))));
            }
            return openMarket(context, packageName);
        }
        return new LaunchResult(6, 11);
    }

    /**
     * Returns true once startActivity returns. A null url, or an intent nothing can handle, throws
     * inside the try block and yields false.
     */
    public static boolean openInBrowser(Context context, String url) {
        if (context == null) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(decodeString(165, 191, 9370));
            intent.setData(uri);
            // The context may not be an Activity, so a new task is always requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(decodeString(191, 199, 7275), url);
            context.startActivity(intent);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the global context rather than a caller's. An empty URL gives status 2 with code 21,
     * and a URL with no matching activity gives plain status 2.
     */
    public static LaunchResult openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return new LaunchResult(2, 21);
        }
        Context context = DownloadGlobals.getContext();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(decodeString(83, 109, 7984));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!AppUtils.hasActivityForIntent(context, intent)) {
            return new LaunchResult(2);
        }
        // Example: on SDK 28, a first setting of 0 plus an enabled ad listener selects the
        // delegate. On SDK 29 or later this flag is always false.
        boolean useDelegateActivity = DownloadGlobals.getSettings().optInt(decodeString(109, 122, 1553)) == 0 && DownloadGlobals.getAdListener() != null && DownloadGlobals.getAdListener().isEnabled() && Build.VERSION.SDK_INT < 29;
        // The second setting also selects the delegate, but only on SDK 26 to 28 and whatever the
        // listener's state. For example, SDK 27 with the setting equal to 1 takes this branch.
        if (useDelegateActivity || (DownloadGlobals.getSettings().optInt(decodeString(122, 135, 1358)) == 1 && Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 29)) {
            // Status 1 is returned on this path without any sign of whether the delegate opened
            // the URL.
            TTDelegateActivity.openUrl(url);
        } else {
            intent.putExtra(decodeString(135, 143, 506), url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                DownloadGlobals.getContext().startActivity(intent);
            } catch (Exception e) {
                return new LaunchResult(2);
            }
        }
        return new LaunchResult(1);
    }

    /**
     * Targets an explicit component by package and class name instead of resolving the intent. Any
     * exception, such as the component being absent, returns status 6 with code 14.
     */
    private static LaunchResult openMarket(@NonNull Context context, @NonNull String packageName) {
        try {
            Uri uri = Uri.parse(decodeString(199, 254, 2742).concat(String.valueOf(packageName)));
            Intent intent = new Intent();
            intent.setClassName(decodeString(254, 285, 7125), decodeString(285, 321, 3124));
            intent.setData(uri);
            context.startActivity(intent);
            return new LaunchResult(5);
        } catch (Exception e) {
            return new LaunchResult(6, 14);
        }
    }

    public static LaunchResult launchApp(Context context, String packageName) {
        // A null intent means the package cannot be launched. Status 4 is returned, the same as a
        // failed start.
        Intent launchIntent = AppUtils.createLaunchIntent(context, packageName);
        if (launchIntent == null) {
            return new LaunchResult(4);
        }
        launchIntent.putExtra(decodeString(143, 165, 509), true);
        try {
            context.startActivity(launchIntent);
            return new LaunchResult(3);
        } catch (Exception e) {
            return new LaunchResult(4);
        }
    }

    /**
     * Each short in [start, end) is XORed with key and narrowed to a char, so the result has end -
     * start characters. For example, the range 6 to 32 yields 26 characters. Requires 0 <= start
     * <= end <= ENCODED.length; otherwise the array operations throw.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

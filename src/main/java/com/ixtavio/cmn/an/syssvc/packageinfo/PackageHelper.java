/*
 * Wraps PackageManager and Context queries into static calls that return a default instead of
 * throwing: whether a package is installed, the installed package list, permission checks, intent
 * resolution, labels, icons, version info, launching and notch detection. Each public method
 * starts from a default, runs its query inside try/catch, logs any exception at warn level, then
 * logs the outcome at debug level and returns the result. All share one cached PackageManager
 * obtained through getPackageManager. Every logged string comes from decode, which reads one slice
 * of the shared encodedChars table.
 */
package com.ixtavio.cmn.an.syssvc.packageinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.crypt.Crypt;
import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息工具类
 */
public final class PackageHelper {
    /**
     * Shared by every method and filled lazily by getPackageManager from the first non-null
     * context. It is never reset, so later calls reuse it whatever context they pass.
     */
    private static PackageManager packageManager = null;

    /**
     * 应用是否安装的接口封装
     * <p>
     * 判断应用是否安装到当前设备上
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // This default stays when the context is null, the name is empty or the lookup fails.
        boolean isPackageInstalled = false;
        try {
            if (context != null && !StringUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager(context);
                if (pm != null) {
                    // The inner try separates the expected not-installed case, which is silent,
                    // from other failures, which the outer catch logs.
                    try {
                        // A successful lookup alone marks the package as installed. GET_META_DATA
                        // fills a metaData bundle that this method never reads.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if (applicationInfo != null) {
                            isPackageInstalled = true;
                        }
                    } catch (Exception e2) {
                        // 未安装时查询会抛出异常，视为未安装
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(449, 459, 9982), "", e);
        }

        // Written on every path, failures included. A null package name is swapped for a decoded
        // substitute text before concatenation.
        LoganLogger.debug(decode(459, 469, 7635), decode(469, 493, 3452) + (packageName == null ? decode(493, 497, 9268) : packageName) + decode(497, 505, 1000) + isPackageInstalled);
        return isPackageInstalled;
    }

    /**
     * 应用本地安装包集合的接口封装
     * <p>
     * 返回当前设备上所有安装的应用程序包名
     * </p>
     *
     * @param context 上下文
     * @return 设备上应用安装包列表
     */
    public static List<String> getInstalledPackages(Context context) {
        // Stays null, not an empty list, when there is no manager, the system returns nothing, or
        // the query throws before the list is created.
        List<String> packageList = null;

        try {
            PackageManager pm = getPackageManager(context);
            if (pm != null) {
                // GET_UNINSTALLED_PACKAGES also asks for packages removed with their data kept, so
                // the result can be wider than the apps currently installed.
                List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfos != null && applicationInfos.size() > 0) {
                    // The list is created before the loop, so an exception part-way through still
                    // returns the names collected so far.
                    packageList = new ArrayList<String>();
                    for (ApplicationInfo info : applicationInfos) {
                        // Null entries are skipped, and names the system repeats are kept as
                        // given.
                        if (info != null) {
                            packageList.add(info.packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(34, 44, 3964), "", e);
        }

        LoganLogger.debug(decode(44, 54, 3976), decode(54, 77, 9930) + (packageList != null ? packageList : decode(77, 81, 2596)));
        return packageList;
    }

    /**
     * 当前应用或调用方是否拥有某种权限的接口封装
     *
     * @param context    上下文
     * @param permission 权限名称
     * @return 是否有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // False for a null context or an empty permission name, without asking the system.
        boolean hasPermission = false;

        try {
            if (context != null && !StringUtils.isEmpty(permission)) {
                // During an incoming IPC call this checks the calling process, otherwise this app
                // itself. The same call can therefore answer differently depending on where it
                // runs.
                int pkgSelfPermission = context.checkCallingOrSelfPermission(permission);
                // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as
                // not having the permission.
                hasPermission = (pkgSelfPermission == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(168, 178, 2386), "", e);
        }

        LoganLogger.debug(decode(178, 188, 6741), decode(188, 224, 555) + (permission == null ? decode(224, 228, 6692) : permission) + decode(228, 236, 2526) + hasPermission);
        return hasPermission;
    }

    /**
     * 应用是否可响应某个 Activity Intent 的接口封装
     * <p>
     * 设备上是否有应用可以响应传入的 Intent
     * </p>
     *
     * @param context 上下文
     * @param intent  Intent
     * @return 应用是否可响应
     */
    public static boolean canResolveActivity(Context context, Intent intent) {
        boolean canResolve = false;

        // A null context skips the query and leaves the result false.
        if (context != null) {
            try {
                PackageManager packageManager = getPackageManager(context);
                // MATCH_DEFAULT_ONLY limits matches to activities declaring CATEGORY_DEFAULT, the
                // ones an implicit startActivity can reach. A null ResolveInfo means there is no
                // such activity.
                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                canResolve = (resolveInfo != null);
            } catch (Exception e) {
                LoganLogger.warn(decode(81, 91, 1816), "", e);
            }
        }

        LoganLogger.debug(decode(91, 101, 1048), decode(101, 125, 5244) + intent.toString() + decode(125, 133, 2316) + canResolve);
        return canResolve;
    }

    /**
     * Reports whether the screen has a display cutout. On API 28 and later it reads the cutout
     * from the view's root window insets, which are null while the view is not attached to a
     * window, so the result is then false. On older versions it asks the package manager for the
     * system feature named by notchFeatureName, which needs only ctx. Exceptions are logged and
     * give false.
     */
    public static boolean hasNotch(Context ctx, View view) {
        boolean hasNotch = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (view != null) {
                    WindowInsets windowInsets = view.getRootWindowInsets();
                    // Any non-null cutout counts as a notch; its size and position are not
                    // checked.
                    if (null != windowInsets && windowInsets.getDisplayCutout() != null) {
                        hasNotch = true;
                    }
                }
            } else {
                if (ctx != null) {
                    // The feature name was built at class initialization from two decoded pieces
                    // joined around Crypt.NAME_SEGMENT.
                    hasNotch = getPackageManager(ctx).hasSystemFeature(notchFeatureName);
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(133, 143, 2908), "", e);
        }
        LoganLogger.debug(decode(143, 153, 5266), decode(153, 168, 3540) + hasNotch);
        return hasNotch;
    }

    /**
     * 可响应某个 Service Intent 的接口封装
     * <p>
     * 设备上是否有应用可以响应传入的 Intent
     * </p>
     *
     * @param context 上下文
     * @param intent  Intent
     * @return 应用是否可响应
     */
    public static boolean canResolveService(Context context, Intent intent) {
        boolean canResolve = false;

        if (context != null) {
            try {
                PackageManager packageManager = getPackageManager(context);
                // Unlike canResolveActivity, no MATCH_DEFAULT_ONLY filter is applied, since
                // services need not declare CATEGORY_DEFAULT.
                ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
                // A null ResolveInfo means no service matches the intent.
                canResolve = (resolveInfo != null);
            } catch (Exception e) {
                LoganLogger.warn(decode(317, 327, 7846), "", e);
            }
        }

        LoganLogger.debug(decode(327, 337, 2372), decode(337, 360, 9446) + intent.toString() + decode(360, 368, 2248) + canResolve);
        return canResolve;
    }

    /**
     * 获取应用展示名称的接口封装
     * <p>
     * 返回设备上某个应用的展示名称
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 返回应用的展示名称
     */
    public static String getAppLabel(Context context, String packageName) {
        // An empty string, not null, is returned when no label is found, so callers can use the
        // result directly.
        String appLabel = "";

        try {
            if (context != null && !StringUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager(context);
                if (pm != null) {
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if (applicationInfo != null) {
                            // loadLabel returns a CharSequence and is resolved through the cached
                            // manager; toString turns it into the returned text.
                            appLabel = applicationInfo.loadLabel(pm).toString();
                        }
                    } catch (Exception e2) {
                        // Unlike isPackageInstalled, a missing package here is logged at warn
                        // level.
                        LoganLogger.warn(decode(652, 662, 7441), "", e2);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(662, 672, 7307), "", e);
        }

        LoganLogger.debug(decode(672, 682, 5215), decode(682, 701, 738) + (packageName == null ? decode(701, 705, 5423) : packageName) + decode(705, 713, 4561) + appLabel);
        return appLabel;
    }

    /**
     * 获取某个应用图标的接口封装
     * <p>
     * 返回设备上某个应用的图标
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 返回应用的图标
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // The result stays null when the package name is empty, no manager is available, or the
        // package is not found.
        Drawable drawable = null;
        try {
            // A null context is not checked first here. getPackageManager returns null for it only
            // while nothing is cached, which the next check handles; otherwise the cached manager
            // is used.
            PackageManager pm = getPackageManager(context);
            if (pm != null && !StringUtils.isEmpty(packageName)) {
                try {
                    drawable = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e2) {
                    // A missing package is expected, so it is logged only at debug level with the
                    // exception attached.
                    LoganLogger.debug(decode(573, 583, 4452), decode(583, 596, 917), e2);
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(596, 606, 6615), "", e);
        }

        LoganLogger.debug(decode(606, 616, 5078), decode(616, 635, 2184) + (packageName == null ? decode(635, 639, 7287) : packageName) + decode(639, 648, 7203) + (drawable != null ? drawable : decode(648, 652, 4031)));

        return drawable;
    }

    /**
     * 返回某个应用的 version code 的接口封装
     * <p>
     * 获取设备上某个应用的 verison code
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 应用的 version code
     */
    public static int getVersionCode(Context context, String packageName) {
        // -1 is returned when the name is empty, no manager exists or the package is missing.
        int versionCode = -1;

        try {
            PackageManager pm = getPackageManager(context);
            if (pm != null && !StringUtils.isEmpty(packageName)) {
                try {
                    // Flags of 0 request only basic package info, which already carries the
                    // version fields.
                    versionCode = pm.getPackageInfo(packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e2) {
                    LoganLogger.debug(decode(236, 246, 2175), decode(246, 259, 9497), e2);
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(259, 269, 6404), "", e);
        }

        LoganLogger.debug(decode(269, 279, 7516), decode(279, 301, 439) + (packageName == null ? decode(301, 305, 9097) : packageName) + decode(305, 317, 3942) + versionCode);
        return versionCode;
    }

    /**
     * 返回某个应用的 version name 的接口封装
     * <p>
     * 获取设备上某个应用的 verison name
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 应用的 version name
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = "";

        try {
            PackageManager pm = getPackageManager(context);
            if (pm != null && !StringUtils.isEmpty(packageName)) {
                try {
                    // versionName can be null for a package that declares none; the return
                    // statement maps that to an empty string.
                    versionName = pm.getPackageInfo(packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException e2) {
                    LoganLogger.debug(decode(368, 378, 1260), decode(378, 391, 9257), e2);
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(391, 401, 4567), "", e);
        }

        LoganLogger.debug(decode(401, 411, 139), decode(411, 433, 7450) + (packageName == null ? decode(433, 437, 3361) : packageName) + decode(437, 449, 1894) + (versionName != null ? versionName : ""));
        // Null becomes "" here so callers never receive null; the same substitution is applied in
        // the debug line above.
        return versionName != null ? versionName : "";
    }

    /**
     * 根据 package name 启动应用的接口封装
     * <p>
     * 根据传入的应用的 packagename 启动应用
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 是否成功启动应用
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean isLaunch = false;

        try {
            if (context != null && !StringUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager(context);
                if (pm != null) {
                    try {
                        // Null when the package is missing or has no launcher entry point, in
                        // which case nothing is started and false is returned.
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            // NEW_TASK is needed to start an activity from a non-Activity context
                            // such as the application context; without it, startActivity throws
                            // there.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // Set only after startActivity returns, so a thrown exception leaves
                            // the result false.
                            isLaunch = true;
                        }
                    } catch (Exception e2) {
                        LoganLogger.warn(decode(505, 515, 1562), "", e2);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(515, 525, 8012), "", e);
        }

        LoganLogger.debug(decode(525, 535, 343), decode(535, 561, 909) + (packageName == null ? decode(561, 565, 5816) : packageName) + decode(565, 573, 7997) + isLaunch);
        return isLaunch;
    }

    /**
     * 获取某个包名对应的 ApplicationInfo 的接口封装
     * <p>
     * 根据传入的应用的 packagename 获取 ApplicationInfo
     * </p>
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 获取到的 ApplicationInfo，没有获取到则为 null
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        // Stays null when the context is null, the name is empty or the package is missing.
        ApplicationInfo applicationInfo = null;

        try {
            if (context != null && !StringUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager(context);
                if (pm != null) {
                    try {
                        // GET_META_DATA fills the metaData bundle of the returned info, which
                        // callers of this method can then read.
                        applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (Exception e2) {
                        LoganLogger.warn(decode(713, 723, 7665), "", e2);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(723, 733, 2968), "", e);
        }

        LoganLogger.debug(decode(733, 743, 5557), decode(743, 770, 4994) + (packageName == null ? decode(770, 774, 6987) : packageName) + decode(774, 782, 5266) + applicationInfo);
        return applicationInfo;
    }

    // 按区间取出编码表中的字符，逐个与 key 异或还原字符串
    private static String decode(int start, int end, int key) {
        // The output length is end minus start. For example, decode(0, 4, 73) reads
        // encodedChars[0] through [3], XORs each with 73 and returns a four-character string.
        char[] a = new char[(end - start)];
        for (int i = 0; i < (end - start); i++) {
            // Each short is widened to int, XORed with the key and cast back to char, keeping only
            // the low 16 bits. start and end must lie inside the table, or an
            // ArrayIndexOutOfBoundsException is thrown.
            a[i] = (char) (encodedChars[(start + i)] ^ key);
        }
        return new String(a);
    }

    private static PackageManager getPackageManager(Context context) {
        // The first non-null context fills the cache. Before that, a null context yields null,
        // which callers check for.
        if (null == packageManager) {
            if (null != context) {
                // The application context's manager is stored, so the static field never keeps an
                // Activity context alive.
                packageManager = context.getApplicationContext().getPackageManager();
            }
        }

        return packageManager;
    }

    /**
     * Read by decode in consecutive slices, each call giving its own range and key; the ranges of
     * different calls follow one another without overlap. This array must stay declared before
     * notchFeatureName. Static fields initialize in textual order, and notchFeatureName calls
     * decode during class initialization, so moving the array below it would make decode read null
     * and fail class loading.
     */
    private static short[] encodedChars = {42, 38, 36, 103, 1205, 1277, 1278, 1274, 1263, 1262, 1257, 1278, 1205, 1256, 1272, 1257,
            1278, 1278, 1269, 1205, 1267, 1278, 1263, 1278, 1257, 1268, 1270, 1268, 1257, 1259, 1267, 1266, 1256, 1270,
            3884, 3863, 3867, 3889, 3867, 3854, 3880, 3859, 3859, 3856, 4056, 4067, 4079, 4037, 4079, 4090, 4060, 4071,
            4071, 4068, 9901, 9903, 9918, 9867, 9894, 9894, 9859, 9892, 9913, 9918, 9899, 9894, 9894, 9903, 9902, 9882,
            9889, 9901, 9860, 9899, 9895, 9903, 9975, 2634, 2641, 2632, 2632, 1864, 1907, 1919, 1877, 1919, 1898, 1868,
            1911, 1911, 1908, 1096, 1139, 1151, 1109, 1151, 1130, 1100, 1143, 1143, 1140, 5141, 5135, 5181, 5151, 5128,
            5141, 5130, 5141, 5128, 5125, 5177, 5124, 5141, 5135, 5128, 5135, 5212, 5141, 5138, 5128, 5145, 5138, 5128,
            5185, 2336, 2430, 2409, 2431, 2425, 2400, 2424, 2353, 2828, 2871, 2875, 2833, 2875, 2862, 2824, 2867, 2867,
            2864, 5314, 5369, 5365, 5343, 5365, 5344, 5318, 5373, 5373, 5374, 3517, 3495, 3463, 3516, 3509, 3492, 3505,
            3504, 3463, 3511, 3494, 3505, 3505, 3514, 3561, 2306, 2361, 2357, 2335, 2357, 2336, 2310, 2365, 2365, 2366,
            6661, 6718, 6706, 6680, 6706, 6695, 6657, 6714, 6714, 6713, 584, 579, 590, 584, 576, 616, 586, 583, 583,
            578, 581, 588, 612, 601, 632, 590, 583, 589, 635, 590, 601, 582, 578, 600, 600, 578, 580, 581, 523, 603,
            582, 613, 586, 582, 590, 534, 6730, 6737, 6728, 6728, 2546, 2476, 2491, 2477, 2475, 2482, 2474, 2531, 2095,
            2068, 2072, 2098, 2072, 2061, 2091, 2064, 2064, 2067, 9598, 9596, 9581, 9560, 9577, 9577, 9551, 9596, 9579,
            9562, 9590, 9597, 9596, 6484, 6511, 6499, 6473, 6499, 6518, 6480, 6507, 6507, 6504, 7436, 7479, 7483, 7441,
            7483, 7470, 7432, 7475, 7475, 7472, 464, 466, 451, 502, 455, 455, 481, 466, 453, 500, 472, 467, 466, 407,
            455, 476, 464, 505, 470, 474, 466, 394, 9191, 9212, 9189, 9189, 3914, 3847, 3862, 3862, 3888, 3843, 3860,
            3877, 3849, 3842, 3843, 3931, 7926, 7885, 7873, 7915, 7873, 7892, 7922, 7881, 7881, 7882, 2324, 2351, 2339,
            2313, 2339, 2358, 2320, 2347, 2347, 2344, 9359, 9365, 9397, 9347, 9364, 9360, 9359, 9349, 9347, 9379, 9374,
            9359, 9365, 9362, 9365, 9414, 9359, 9352, 9362, 9347, 9352, 9362, 9435, 2276, 2234, 2221, 2235, 2237, 2212,
            2236, 2293, 1212, 1159, 1163, 1185, 1163, 1182, 1208, 1155, 1155, 1152, 9294, 9292, 9309, 9320, 9305, 9305,
            9343, 9292, 9307, 9322, 9286, 9293, 9292, 4487, 4540, 4528, 4506, 4528, 4517, 4483, 4536, 4536, 4539, 219,
            224, 236, 198, 236, 249, 223, 228, 228, 231, 7549, 7551, 7534, 7515, 7530, 7530, 7500, 7551, 7528, 7508,
            7547, 7543, 7551, 7482, 7530, 7537, 7549, 7508, 7547, 7543, 7551, 7463, 3407, 3412, 3405, 3405, 1866, 1799,
            1814, 1814, 1840, 1795, 1812, 1832, 1799, 1803, 1795, 1883, 9902, 9877, 9881, 9907, 9881, 9868, 9898, 9873,
            9873, 9874, 7555, 7608, 7604, 7582, 7604, 7585, 7559, 7612, 7612, 7615, 3348, 3357, 3343, 3372, 3351, 3355,
            3381, 3346, 3343, 3336, 3357, 3344, 3344, 3353, 3352, 3420, 3340, 3351, 3355, 3378, 3357, 3345, 3353, 3393,
            9306, 9281, 9304, 9304, 964, 922, 909, 923, 925, 900, 924, 981, 1610, 1649, 1661, 1623, 1661, 1640, 1614,
            1653, 1653, 1654, 7964, 7975, 7979, 7937, 7979, 7998, 7960, 7971, 7971, 7968, 263, 316, 304, 282, 304, 293,
            259, 312, 312, 315, 993, 1004, 1016, 995, 1006, 997, 972, 1021, 1021, 965, 994, 992, 1000, 989, 1004, 1002,
            1000, 941, 1021, 998, 1002, 963, 1004, 992, 1000, 944, 5846, 5837, 5844, 5844, 7953, 8015, 8024, 8014, 8008,
            8017, 8009, 7936, 4404, 4367, 4355, 4393, 4355, 4374, 4400, 4363, 4363, 4360, 1010, 1008, 993, 980, 997,
            997, 963, 1008, 999, 982, 1018, 1009, 1008, 6535, 6588, 6576, 6554, 6576, 6565, 6531, 6584, 6584, 6587,
            4998, 5053, 5041, 5019, 5041, 5028, 4994, 5049, 5049, 5050, 2287, 2285, 2300, 2249, 2296, 2296, 2241, 2283,
            2279, 2278, 2216, 2296, 2275, 2287, 2246, 2281, 2277, 2285, 2229, 7193, 7170, 7195, 7195, 7183, 7234, 7251,
            7251, 7274, 7232, 7244, 7245, 7198, 4049, 4042, 4051, 4051, 7489, 7546, 7542, 7516, 7542, 7523, 7493, 7550,
            7550, 7549, 7387, 7392, 7404, 7366, 7404, 7417, 7391, 7396, 7396, 7399, 5135, 5172, 5176, 5138, 5176, 5165,
            5131, 5168, 5168, 5171, 645, 647, 662, 675, 658, 658, 684, 643, 655, 647, 706, 658, 649, 645, 684, 643, 655,
            647, 735, 5441, 5466, 5443, 5443, 4605, 4515, 4532, 4514, 4516, 4541, 4517, 4588, 7585, 7578, 7574, 7612,
            7574, 7555, 7589, 7582, 7582, 7581, 3016, 3059, 3071, 3029, 3071, 3050, 3020, 3063, 3063, 3060, 5605, 5598,
            5586, 5624, 5586, 5575, 5601, 5594, 5594, 5593, 5093, 5095, 5110, 5059, 5106, 5106, 5102, 5099, 5089, 5091,
            5110, 5099, 5101, 5100, 5067, 5100, 5092, 5101, 5026, 5106, 5097, 5093, 5068, 5091, 5103, 5095, 5055, 6949,
            6974, 6951, 6951, 5310, 5344, 5367, 5345, 5351, 5374, 5350, 5295};
    /**
     * 刘海屏（notch）对应的系统特性名
     */
    private static final String notchFeatureName =
            decode(0, 4, 73) + Crypt.NAME_SEGMENT + decode(4, 34, 1179);
}

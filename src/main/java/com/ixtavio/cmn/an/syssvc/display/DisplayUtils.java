/*
 * Converts between px, dp and sp and reports screen size, rotation, orientation, status bar height
 * and full-screen state, keeping computed densities in static fields so later calls reuse them.
 * Two sources of metrics feed these results: the resource DisplayMetrics, and a "real" metrics
 * object filled by a reflectively invoked Display method that falls back to the resource one. The
 * dp and sp conversions normally scale by the resource density. When the build brand, manufacturer
 * or model matches a device keyword, both densities agree and the real width is 1080 px, they
 * scale by 3 instead. Window access goes through one cached WindowManager, and log text comes from
 * decryptString slices of one shared array.
 */
package com.ixtavio.cmn.an.syssvc.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.crypt.Crypt;
import com.ixtavio.cmn.an.logan.LoganLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 关于屏幕大小的工具类
 */
public final class DisplayUtils {

    /**
     * Density from the real display metrics; 0 means not yet read, so getDensity keeps retrying
     * until it gets a non-zero value.
     */
    private static float density = 0f;

    /**
     * Scaled density from the real metrics, read lazily inside spToPx and compared there with
     * metricsScaledDensity.
     */
    private static float scaledDensity = 0f;

    /**
     * Density from the resource metrics, cached by getMetricsDensity with 0 as the unset marker.
     */
    private static float metricsDensity = 0f;

    /**
     * Resource scaled density, cached by getMetricsScaledDensity under the same 0 rule.
     */
    private static float metricsScaledDensity = 0f;

    /**
     * dp-to-px factor chosen once by getDensityRatio and shared by pxToDip and dipToPx.
     */
    private static float densityRatio = 0f;

    /**
     * sp-to-px factor chosen on the first spToPx call that has a context; it is chosen again only
     * if the value picked was itself 0.
     */
    private static float fontDensityRatio = 0f;

    private static WindowManager windowManager = null;

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null && context != null) {
            // Caches the first WindowManager it obtains, taken from the application context so the
            // cached reference is not tied to the caller's Activity; once set, later contexts are
            // ignored, and a null context before that returns null.
            windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(decryptString(576, 582, 1215));
        }
        return windowManager;
    }

    /**
     * Cached status bar height in px; 0 means unknown, so a failed lookup is retried on the next
     * call.
     */
    private static int statusBarHeight = 0;

    /**
     * 根据getRealDisplayMetrics计算出来的真实屏幕宽高
     */
    private static int[] screenSize = null;

    /**
     * 获取界面宽度
     */
    public static int getScreenWidth(Context context) {
        // Each call re-reads the real metrics through getScreenSize, so the width follows
        // rotation; index 0 is the width.
        int width = getScreenSize(context)[0];
        LoganLogger.debug(decryptString(0, 10, 1836), decryptString(10, 25, 206)+width);
        return width;
    }

    /**
     * 获取界面高度
     */
    public static int getScreenHeight(Context context) {
        int height = getScreenSize(context)[1];
        LoganLogger.debug(decryptString(210, 220, 6639), decryptString(220, 236, 8500)+height);
        return height;
    }

    /**
     * 判断是否需要去修正屏幕大小
     *
     * @return 如果包含关键字则返回true
     */
    private static boolean isCheckEnabled() {
        // Compares the keyword held by Crypt with this device's build fields; the result is not
        // cached, so every caller re-checks.
        boolean b = matchesDevice(Crypt.deviceKeyword);
        LoganLogger.debug(decryptString(69, 79, 6100), decryptString(79, 90, 5827)+b);
        return b;
    }

    /**
     * 判断关键字是否包含在brand、manufacturer或model中
     *
     * @return 如果匹配到关键字则返回true
     */
    private static boolean matchesDevice(String key) {
        boolean result = false;
        try {
            if (!StringUtils.isEmpty(key)) {
                // Null build fields become empty strings so the comparisons below cannot throw.
                String brand = Build.BRAND != null ? Build.BRAND : "";
                String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
                String model = Build.MODEL != null ? Build.MODEL : "";
                LoganLogger.debug(decryptString(131, 141, 4783), new StringBuilder(decryptString(141, 147, 9320))
                        .append(brand).append(decryptString(147, 161, 9385)).append(manufacturer)
                        .append(decryptString(161, 168, 9087)).append(model).toString());
                // Brand and manufacturer must equal the key ignoring case, while the lowercased
                // model only needs to contain the key as given: for key "abc", model "XABC-1"
                // matches but brand "abcd" does not.
                if (key.equalsIgnoreCase(brand) || key.equalsIgnoreCase(manufacturer)) {
                    result = true;
                } else if (!StringUtils.isEmpty(model) && model.toLowerCase().contains(key)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any exception leaves result false, so a failed check falls back to the default
            // density path.
            LoganLogger.warn(decryptString(168, 178, 3853), "", e);
        }
        LoganLogger.debug(decryptString(178, 188, 5483), decryptString(188, 210, 7116)+result);
        return result;
    }

    /**
     * Resource display metrics, or null when context is null or the lookup throws.
     */
    private static DisplayMetrics getDisplayMetrics2(Context context) {
        if (context != null) {
            try {
                // 基于分辨率和DPI计算出来的宽高
                return context.getResources().getDisplayMetrics();
            } catch (Exception e) {
                LoganLogger.debug(decryptString(592, 602, 8855), decryptString(602, 622, 5730), e);
                return null;
            }
        }
        return null;
    }

    private static DisplayMetrics getRealDisplayMetrics(Context context) {
        if (context != null) {
            try {
                DisplayMetrics displaysMetrics = new DisplayMetrics();
                try {
                    // Looks up a class and a one-argument method by decoded names and invokes it
                    // on the default display to fill displaysMetrics; a missing WindowManager or
                    // any reflection failure lands in the catch.
                    Display display = getWindowManager(context).getDefaultDisplay();
                    Class<?> clazz = Class.forName(decryptString(622, 642, 7310));
                    Method method = clazz.getMethod(decryptString(642, 656, 2786), DisplayMetrics.class);
                    method.invoke(display, displaysMetrics);
                } catch (Exception e) {
                    LoganLogger.debug(decryptString(656, 666, 6952), decryptString(666, 683, 4631), e);
                    // Falls back to the resource metrics so callers still receive a value, just
                    // not from the reflective call.
                    displaysMetrics = context.getResources().getDisplayMetrics();
                }
                return displaysMetrics;
            } catch (Exception e) {
                // Only failures of the setup or the fallback reach here, giving null.
                LoganLogger.warn(decryptString(683, 693, 7951), "", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 获取屏幕大小
     *
     * @return 0是宽度，1是高度
     */
    private static int[] getScreenSize(Context context) {
        try {
            if (context != null) {
                DisplayMetrics realDisplayMetrics = getRealDisplayMetrics(context);
                // Stores the latest size in the shared screenSize field; if the metrics lookup
                // throws, the earlier value is kept.
                screenSize = new int[]{realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels};
            }
        } catch (Exception e) {
            LoganLogger.warn(decryptString(582, 592, 1083), "", e);
        }
        // Returns a copy so callers cannot alter the cached array; before any successful read, or
        // for a null context with nothing cached, the result is {0, 0}.
        return screenSize == null ? new int[2] : new int[]{screenSize[0], screenSize[1]};
    }

    /**
     * 安全地addView之前判断一下context和view
     */
    public static void addViewSafely(Context context, View view,
                                     WindowManager.LayoutParams params) {
        if ((context != null) && (view != null)) {
            try {
                WindowManager wm = getWindowManager(context);
                if (wm != null) {
                    // Any exception from addView is logged and swallowed, so callers get no signal
                    // that the view was not added.
                    wm.addView(view, params);
                }
            } catch (Exception e) {
                LoganLogger.warn(decryptString(59, 69, 2719), "", e);
            }
        }
    }

    /**
     * 安全地removeView之前判断一下context和view
     */
    public static void removeViewSafely(Context context, View view) {
        if (context != null && view != null) {
            try {
                WindowManager wm = getWindowManager(context);
                if (wm != null) {
                    // Failures are logged and swallowed as in addViewSafely.
                    wm.removeView(view);
                }
            } catch (Exception e) {
                LoganLogger.warn(decryptString(49, 59, 1617), "", e);
            }
        }
    }

    /**
     * 屏幕逆向旋转角度
     */
    public static int getInverseRotation(Context context) {
        try {
            if (context != null) {
                int rotation = getRotation2(context);
                // Returns the angle that undoes the current rotation: 90 gives 270, 180 stays 180,
                // 270 gives 90, and 0, a null context or an error give 0.
                if (rotation == 90) {
                    return 270;
                }
                if (rotation == 180) {
                    return 180;
                }
                if (rotation == 270) {
                    return 90;
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decryptString(397, 407, 3569), "", e);
        }
        return 0;
    }

    /**
     * 屏幕旋转角度
     */
    public static int getRotation2(Context context) {
        int rotation = 0;
        if (context != null) {
            try {
                WindowManager wm = getWindowManager(context);
                if (wm != null) {
                    try {
                        Display display = wm.getDefaultDisplay();

                        // Maps Surface constants to degrees; any other value leaves rotation at 0.
                        switch (display.getRotation()) {
                            case Surface.ROTATION_90:
                                rotation = 90;
                                break;
                            case Surface.ROTATION_180:
                                rotation = 180;
                                break;
                            case Surface.ROTATION_270:
                                rotation = 270;
                                break;
                            case Surface.ROTATION_0:
                                rotation = 0;
                                break;
                        }
                    } catch (Exception e) {
                        LoganLogger.warn(decryptString(407, 417, 5831), "", e);
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn(decryptString(417, 427, 9916), "", e);
            }
        }
        return rotation;
    }

    /**
     * 获取StatusBar的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Only a zero cache triggers the lookup, so the first non-zero height is kept for the
        // process, whatever context later calls pass.
        if (statusBarHeight == 0) {
            try {
                // Instantiates a class named by a decoded string and reads a public field with a
                // decoded name; its value is parsed as an int resource id and resolved to pixels.
                // A null context also fails here and is logged.
                Class<?> c = Class.forName(decryptString(427, 455, 2662));
                Object obj = c.newInstance();
                Field field = c.getField(decryptString(455, 472, 9054));
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                LoganLogger.warn(decryptString(472, 482, 1028), decryptString(482, 500, 2581), e);
            }
        }
        LoganLogger.debug(decryptString(500, 510, 2663), decryptString(510, 529, 5331)+statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDip(Context context, float pxValue) {
        int result = (int) pxValue;
        if (context != null) {
            float densityRatio = getDensityRatio(context);
            // Adds 0.5 before truncating to round positive values to nearest: at ratio 3, 302 px
            // gives 100.67 + 0.5 = 101.17, so 101 dp. Without a context the px value is only
            // truncated.
            result = (int) (pxValue / densityRatio + 0.5f);
        }
        LoganLogger.debug(decryptString(236, 246, 3866), new StringBuilder(decryptString(246, 256, 1320))
                .append(pxValue).append(decryptString(256, 260, 8494)).append(result).toString());
        return result;
    }

    /**
     * 根据手机的分辨率从 dp（像素） 的单位 转成为 px
     */
    public static int dipToPx(Context context, float dpValue) {
        int result = (int) dpValue;
        if (context != null) {
            float densityRatio = getDensityRatio(context);
            // At ratio 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
            result = (int) (dpValue * densityRatio + 0.5f);
        }
        LoganLogger.debug(decryptString(25, 35, 2436), new StringBuilder(decryptString(35, 45, 2863))
                .append(dpValue).append(decryptString(45, 49, 603)).append(result).toString());
        return result;
    }

    /**
     * 根据手机的分辨率从 sp（像素） 的单位 转成为 px
     */
    public static int spToPx(Context context, float maxFontSize) {
        int pxValue = (int) maxFontSize;
        if (context != null) {
            // The factor is chosen once and reused for every later call.
            if (0f == fontDensityRatio) {
                if (context != null) {
                    if (isCheckEnabled()) {
                        float metricsScaledDensity = getMetricsScaledDensity(context);
                        if (0f == scaledDensity) {
                            if (context != null) {
                                scaledDensity = getRealDisplayMetrics(context).scaledDensity;
                            }
                            LoganLogger.debug(decryptString(260, 270, 6836), decryptString(270, 287, 8352)+scaledDensity);
                        }
                        // A matching device whose resource and real scaled densities agree on a
                        // 1080 px wide screen gets factor 3; the conditional yields 3f in both
                        // branches.
                        if (metricsScaledDensity == scaledDensity && getScreenWidth(context) == 1080) {
                            fontDensityRatio = getMetricsScaledDensity(context) == 3f ? getMetricsScaledDensity(context) : 3f;
                        } else {
                            // Otherwise the resource scaled density is used, the same as on
                            // non-matching devices.
                            fontDensityRatio = getMetricsScaledDensity(context);
                        }
                    } else {
                        fontDensityRatio = getMetricsScaledDensity(context);
                    }
                }
                LoganLogger.debug(decryptString(287, 297, 186), decryptString(297, 322, 9340)+fontDensityRatio);
            }

            // Rounds like dipToPx: 14 sp at factor 3 gives 42.5, truncated to 42 px.
            pxValue = (int) (maxFontSize * fontDensityRatio + 0.5f);
        }
        LoganLogger.debug(decryptString(322, 332, 9968), new StringBuilder(decryptString(332, 341, 3301))
                .append(maxFontSize).append(decryptString(341, 345, 1659)).append(pxValue).toString());
        return pxValue;
    }

    /**
     * 竖屏还是横屏
     */
    public static boolean isPortrait(Context context) {
        boolean portrait = false;
        try {
            Configuration mConfiguration = context.getResources()
                    .getConfiguration(); // 获取设置的配置信息

            // A null configuration counts as portrait; landscape or undefined orientation gives
            // false, and a null context throws and is caught, also giving false.
            if (mConfiguration == null || mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                portrait = true;
            }
            LoganLogger.debug(decryptString(345, 355, 4967), decryptString(355, 366, 8941)+portrait);
        } catch (Exception e) {
            LoganLogger.warn(decryptString(366, 376, 4422), "", e);
        }
        return portrait;
    }

    /**
     * 判断当前Activity是否是全屏模式
     */
    public static boolean isFullScreen(Activity activity) {
        boolean fullScreen = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                // True only when the window flags include FLAG_FULLSCREEN; a null activity or a
                // failure gives false.
                fullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } catch (Exception e) {
                LoganLogger.warn(decryptString(90, 100, 6982), "", e);
            }
        }
        LoganLogger.debug(decryptString(100, 110, 4892), decryptString(110, 131, 7352)+fullScreen);
        return fullScreen;
    }

    public static float getAspectRatio(Context context) {
        float aspectRatio = 0f;
        float screenHeight = getScreenHeight(context);
        try {
            int screenWidth = getScreenWidth(context);
            // Height over width in float: 2340 / 1080 ≈ 2.17. A zero width does not throw in float
            // division and gives Infinity or NaN rather than the 0 default.
            aspectRatio = screenHeight / screenWidth;
        } catch (Exception e) {
            LoganLogger.warn(decryptString(529, 539, 1118), "", e);
        }
        LoganLogger.debug(decryptString(539, 549, 2471), decryptString(549, 576, 9928)+aspectRatio);
        return aspectRatio;
    }

    public static float getDensity(Context context) {
        // Returns the cached real-metrics density if set; otherwise reads it, and a null context
        // returns 0 without caching.
        if (0f != density) {
            return density;
        }
        if (context != null) {
            density = getRealDisplayMetrics(context).density;
        }
        LoganLogger.debug(decryptString(376, 386, 5438),  new StringBuilder(decryptString(386, 397, 368))
                .append(density).toString());
        return density;
    }

    private static float getMetricsDensity(Context context) {
        // Same caching as getDensity, but reads from the resource metrics.
        if (0f != metricsDensity) {
            return metricsDensity;
        }
        if (context != null) {
            metricsDensity = getDisplayMetrics2(context).density;
        }
        LoganLogger.debug(decryptString(693, 703, 879), new StringBuilder(decryptString(703, 717, 6226))
                .append(metricsDensity).toString());
        return metricsDensity;
    }

    private static float getMetricsScaledDensity(Context context) {
        // Same caching as getMetricsDensity, for the resource scaled density.
        if (0f != metricsScaledDensity) {
            return metricsScaledDensity;
        }
        if (context != null) {
            metricsScaledDensity = getDisplayMetrics2(context).scaledDensity;
        }
        LoganLogger.debug(decryptString(717, 727, 6262), new StringBuilder(decryptString(727, 747, 3782))
                .append(metricsScaledDensity).toString());
        return metricsScaledDensity;
    }

    private static float getDensityRatio(Context context) {
        if (0f != densityRatio) {
            return densityRatio;
        }
        if (context != null) {
            // A matching device whose resource and real densities agree on a 1080 px wide screen
            // gets ratio 3, and every other case uses the resource density. A null context leaves
            // the cache at 0, so the next call tries again.
            if (isCheckEnabled() && getMetricsDensity(context) == getDensity(context) && getScreenWidth(context) == 1080) {
                densityRatio = getMetricsDensity(context) == 3f ? getMetricsDensity(context) : 3f;
            } else {
                densityRatio = getMetricsDensity(context);
            }
        }
        LoganLogger.debug(decryptString(747, 757, 1705), new StringBuilder(decryptString(757, 776, 738))
                .append(densityRatio).toString());
        return densityRatio;
    }

    /**
     * Backing array for decryptString; the slices used across this class together span indices 0
     * to 776 and are addressed only by start, end and key.
     */
    private static short[] encryptedStrings = new short[776];

// XOR-decodes the slice [start, end) of encryptedStrings with the given key
private static String decryptString(int start, int end, int key) {
    // end must not be below start; each decoded char keeps the low 16 bits of the XOR.
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i ++) {
        out[i] = (char) (encryptedStrings[start + i] ^ key);
    }
    return new String(out);
}

}

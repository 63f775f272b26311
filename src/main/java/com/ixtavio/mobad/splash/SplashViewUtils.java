/*
 * Static helpers for splash views: setting backgrounds on old and new Android versions, loading
 * bitmaps, checking a material's click switches, walking view trees, and size and ratio
 * arithmetic. Every bitmap loader returns null for an empty path or a Throwable and logs the
 * failure. Log strings come from s, which decodes slices of the table at the end of the class.
 */
package com.ixtavio.mobad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.an.io.bitmap.BitmapLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.mobad.cmn.click.area.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

public final class SplashViewUtils {
    /**
     * Does nothing when the view or the drawable is null. On API 16 and later it uses
     * setBackground, and on older versions setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }

        }
    }

    /**
     * Loads a sampled bitmap, then scales it to the given width, keeping the aspect ratio in
     * integer math. For example, 1080x1920 at width 540 gives a height of 1920*540/1080 = 960. If
     * the sampled load yields null, the dereference throws, and the catch returns null.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        if (!StringUtils.isEmpty(path)) {
            try {
                Bitmap bitmap;
                return BitmapLoader.scaleBitmap(bitmap = loadBitmapSampled(path, width, height), width, bitmap.getHeight() * width / bitmap.getWidth());
            } catch (Throwable e) {
                LoganLogger.info(s(51, 56, 2106), "", e);
            }
        }

        return null;
    }

    /**
     * Reads the first material of the item and treats a non-zero click status for the given area
     * as enabled. A null item, a null first material or an unlisted area give false.
     */
    public static boolean checkMaterialEnabled(AdItemData data, ClickArea area) {
        boolean enabled = false;
        if (data != null) {
            MaterialData material;
            if ((material = data.getMaterialDataList().get(0)) != null) {
                switch (area) {
                    case BUTTON:
                        enabled = material.getButtonClickStatus() != 0;
                        break;
                    case CONTENT:
                        enabled = material.getContentClickStatus() != 0;
                        break;
                    case VIEW:
                        enabled = material.getViewClickStatus() != 0;
                        break;
                    case FLOAT_BUTTON:
                        enabled = material.getFloatButtonClickStatus() != 0;
                        break;
                    case FLOAT_CONTENT:
                        enabled = material.getFloatContentClickStatus() != 0;
                        break;
                    default:
                        enabled = false;
                }
            }
        }

        LoganLogger.debug(s(5, 10, 8509), s(10, 46, 1313) + enabled);
        return enabled;
    }

    /**
     * Searches depth-first. It first checks whether child is a direct child, then recurses into
     * each child that is itself a ViewGroup. A non-ViewGroup parent, or a null argument, gives
     * false.
     */
    public static boolean isDescendant(View parent, View child) {
        if (parent != null && child != null) {
            ViewGroup group = null;
            if (parent instanceof ViewGroup) {
                group = (ViewGroup) parent;
            }

            if (group == null) {
                return false;
            } else if (group.indexOfChild(child) >= 0) {
                return true;
            } else {
                for (int i = 0; i < group.getChildCount(); ++i) {
                    if (group.getChildAt(i) == null) {
                        break;
                    }

                    if (group.getChildAt(i) instanceof ViewGroup && isDescendant(group.getChildAt(i), child)) {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Returns 37.78% of the screen width, rounded half up, or 504 without a context. For example,
     * 1080 gives (int)(408.024 + 0.5) = 408.
     */
    public static int getScaledScreenWidth(Context context) {
        return context != null ? (int) (0.3778F * DisplayUtils.getScreenWidth(context) + 0.5F) : 504;
    }

    /**
     * Checks whether width/height is less than otherWidth/otherHeight by cross-multiplying, so no
     * division happens. For example, 9:16 against 3:4 gives 36 < 48, so the result is true.
     */
    public static boolean isRatioLess(int width, int height, int otherWidth, int otherHeight) {
        return width * otherHeight < height * otherWidth;
    }

    /**
     * Delegates to BitmapLoader.loadScaled with the target size.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (!StringUtils.isEmpty(path)) {
            try {
                return BitmapLoader.loadScaled(path, width, height);
            } catch (Throwable e) {
                LoganLogger.info(s(0, 5, 4278), "", e);
            }
        }

        return null;
    }

    /**
     * Delegates to BitmapLoader.loadSampled, which loadScaledBitmap uses as its first step.
     */
    public static Bitmap loadBitmapSampled(String path, int width, int height) {
        if (!StringUtils.isEmpty(path)) {
            try {
                return BitmapLoader.loadSampled(path, width, height);
            } catch (Throwable e) {
                LoganLogger.info(s(46, 51, 5332), "", e);
            }
        }

        return null;
    }


    /**
     * Same decoder as the presenter's: each char is the table entry XORed with key over the range
     * from start to end.
     */
    private static String s(int start, int end, int key) {
        char[] buf = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            buf[i] = (char) (s[start + i] ^ key);
        }

        return new String(buf);
    }

    /**
     * Read only inside methods, so declaring it after them is still fine for static
     * initialisation.
     */
    private static short[] s = new short[]{4323, 4290, 4319, 4314, 4293, 8552, 8521, 8532, 8529, 8526, 1352, 1362, 1399, 1344, 1357, 1352, 1349, 1378, 1357, 1352, 1346, 1354, 1398, 1352, 1365, 1353, 1384, 1359, 1365, 1348, 1363, 1344, 1346, 1365, 1352, 1358, 1359, 1281, 1363, 1348, 1362, 1364, 1357, 1365, 1281, 1308, 5249, 5280, 5309, 5304, 5287, 2159, 2126, 2131, 2134, 2121};
}

/*
 * Static helpers for ad views and reports. They save an ad bitmap as a PNG under the app cache,
 * read a view's screen position and size, convert dp to pixels, enlarge a view's touch target
 * through its parent, and add common and device fields to a report JSONObject. Every method stands
 * alone, and none keeps state between calls.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that put an ad's view and device facts into report JSON, and keep its images.
 */
public final class AdJsonUtils {
    private AdJsonUtils() {
    }

    /**
     * Keeps an ad's bitmap as a PNG in the cache directory, under the tag, label and image type.
     */
    public static File handleAdBitmap(Context context, AdInfo adInfo, String tag, String label, Bitmap bitmap,
                                      boolean replace, int type) {
        if (context == null || adInfo == null || bitmap == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "ad_bitmaps");
        // The name is the hex hash code of tag/label/ad name plus the type, for example
        // "<hex>_2.png", so the same inputs always map to the same file.
        File file = new File(dir, Integer.toHexString((tag + '/' + label + '/' + adInfo.getName()).hashCode()) + '_' + type + ".png");
        // With replace false, an existing file is returned as it is and the bitmap is not written.
        if (file.exists() && !replace) {
            return file;
        }
        dir.mkdirs();
        // If mkdirs failed, opening the stream throws an IOException, which is logged and gives
        // null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Logger.error("AdJsonUtils", "bitmap not saved", e);
            return null;
        }
    }

    /**
     * A view's place on screen, {x, y}; null without a view.
     */
    public static int[] getLocation(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        // These are absolute screen coordinates, not coordinates relative to the parent.
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getSize(View view) {
        return view == null ? null : new int[]{view.getWidth(), view.getHeight()};
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Widens the area that takes a view's touches by the given pixels on each side.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        // The touch area is widened by a TouchDelegate set on the parent, so a view without a
        // parent is left unchanged.
        final View parent = view == null ? null : (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            android.graphics.Rect bounds = new android.graphics.Rect();
            // getHitRect gives the bounds in the parent's coordinates, which is what a
            // TouchDelegate set on that parent expects.
            view.getHitRect(bounds);
            bounds.top -= top;
            bounds.bottom += bottom;
            bounds.left -= left;
            bounds.right += right;
            // A parent holds a single TouchDelegate, so a later call for another child of the same
            // parent replaces this one.
            parent.setTouchDelegate(new android.view.TouchDelegate(bounds, view));
        });
    }

    public static int[] getScreenSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void addCommonFields(JSONObject json) {
        try {
            json.put("sdk_version", "1").put("timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
    }

    public static void addDeviceInfo(JSONObject json) {
        try {
            // Copies the device info by converting it to a string and parsing it again. On a
            // JSONException the object stays without device_info.
            json.put("device_info", new JSONObject(DeviceInfoProvider.getDeviceInfo(null).toString()));
        } catch (JSONException ignored) {
        }
    }
}

/*
 * Answers screen questions about views: whether the display is on, and whether a view's on-screen
 * bounds overlap a display cutout or a fixed-height strip at a screen edge. On API 28+ the cutout
 * check uses DisplayCutout bounding rects. On older versions it first asks PackageHelper whether
 * the device has a notch, then builds a NOTCH_HEIGHT_OF_O-pixel strip placed according to
 * DisplayUtils.getRotation2. Both overlap checks go through isRectOverlapView, which gets the
 * view's screen rect from getViewRect and tests RectF.intersects. Failures are logged and treated
 * as false, except in isScreenOn, which defaults to true.
 */
package com.ixtavio.cmn.device;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.PowerManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

import java.util.List;

/**
 * A helper class for screen utils.
 */
public class ScreenUtils {
  // 须在依赖它的静态字段之前初始化
  private static short[] encodedStrings = new short[]{4053, 4055, 4038, 4068, 4059, 4055, 4037, 4065, 4049, 4032, 4055, 4055, 4060, 4094, 4061, 4049, 4051, 4038, 4059, 4061, 4060, 3983, 5607, 5628, 5605, 5605, 6796, 6803, 6795, 6809, 6798, 3582, 3556, 3511, 3556, 3572, 3557, 3570, 3570, 3577, 3544, 3577, 3511, 3498, 3511, 213, 202, 198, 212, 131, 205, 204, 215, 131, 208, 203, 204, 212, 205, 5426, 5416, 5400, 5428, 5428, 5439, 5426, 5429, 5434, 5423, 5438, 5394, 5429, 5385, 5438, 5432, 5423, 5499, 5417, 5438, 5432, 5423, 5478, 6062, 6132, 6123, 6119, 6133, 6050, 6079, 839};

  // Height of the assumed notch / top area used when checking overlap.
  private final static int NOTCH_HEIGHT_OF_O = 79;

  /**
   * One-character tag decoded from the last array entry and shared by every log call in the class.
   */
  private final static String logTag = decodeString(89, 90, 800);

  /**
   * Returns true when the context is null, PowerManager is unavailable or the call throws, so
   * callers treat an unknown state as on.
   */
  public static final boolean isScreenOn(Context context) {
    boolean isScreenOn = true;
    try {
      if (context != null) {
        PowerManager powerManager = (PowerManager) context.getSystemService(decodeString(26, 31, 6908));
        if (powerManager != null) {
          // isInteractive is used from API 20 onward, where isScreenOn is deprecated.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
          } else {
            isScreenOn = powerManager.isScreenOn();
          }
        }
      }
    } catch (Exception e) {
      LoganLogger.info(logTag, "", e);
    }
    LoganLogger.debug(logTag, decodeString(31, 45, 3479) + isScreenOn);
    return isScreenOn;
  }

  /**
   * Builds the view's rect in screen coordinates: the top-left comes from getLocationOnScreen and
   * the extent from the width and height. For example, location (10, 50) with size 100×40 gives
   * (10, 50, 110, 90). Returns null if anything throws.
   */
  private static final RectF getViewRect(View view) {
    RectF rect = null;
    try {
      int[] location = new int[]{-1, -1};
      view.getLocationOnScreen(location);
      rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    } catch (Exception e) {
      LoganLogger.info(logTag, "", e);
    }

    LoganLogger.debug(logTag, decodeString(0, 22, 4018) + ((rect != null) ? rect.toString(): decodeString(22, 26, 5513)));
    return rect;
  }

  /**
   * Check whether the view is in screen cutout area.
   *
   * @param context context
   * @param view no null
   * @return true if the view is in screen cutout area, otherwise false.
   */
  public static final boolean isViewInCutoutArea(Context context, View view) {
    // A view that is not in touch mode is reported as outside the cutout without any geometry
    // check.
    if (context == null || view == null || !view.isInTouchMode()) {
      return false;
    }

    if (!view.isShown()) {
      LoganLogger.debug(logTag, decodeString(45, 59, 163));
      return false;
    }

    // 9.0 +
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
      WindowInsets rootWindowInsets = view.getRootWindowInsets();
      if (null != rootWindowInsets) {
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (null != displayCutout) {
          List<Rect> rects = displayCutout.getBoundingRects();
          if (rects != null && rects.size() > 0) {
            for (Rect rect : rects) {
              // The first bounding rect that overlaps the view decides the result.
              boolean isry = isRectOverlapView(new RectF(rect), view);
              if (isry) {
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    // sdk < 28
    else {
      // Before API 28, only devices that PackageHelper reports as notched go on to the estimated
      // strip check.
      boolean hasInscreenNotch = PackageHelper.hasNotch(context, view);
      if (!hasInscreenNotch) {
        return false;
      }
    }

    RectF top = null;
    // The strip is placed by rotation. Rotation 0 gives a full-width top strip and 180 a bottom
    // strip. Rotations 90 and 270 give a left or right band NOTCH_HEIGHT_OF_O wide whose height is
    // the screen width. For example, rotation 0 on a 1080-wide screen gives (0, 0, 1080, 79).
    int rotation2 = DisplayUtils.getRotation2(context);
    switch (rotation2) {
      case 0:
        top = new RectF(0, 0, DisplayUtils.getScreenWidth(context), NOTCH_HEIGHT_OF_O);
        break;
      case 90:
        top = new RectF(0, 0, NOTCH_HEIGHT_OF_O, DisplayUtils.getScreenWidth(context));
        break;
      case 180:
        top = new RectF(0, DisplayUtils.getScreenHeight(context) - NOTCH_HEIGHT_OF_O, DisplayUtils.getScreenWidth(context),
            DisplayUtils.getScreenHeight(context));
        break;
      case 270:
        top = new RectF(DisplayUtils.getScreenHeight(context) - NOTCH_HEIGHT_OF_O, 0, DisplayUtils.getScreenHeight(context),
            DisplayUtils.getScreenWidth(context));
        break;
      // Any other rotation leaves top null, which isRectOverlapView treats as no overlap.
      default:
        break;
    }
    if (isRectOverlapView(top, view)) {
      return true;
    }
    return false;
  }

  /**
   * Returns false for a null rect, a null view, a null view rect or an exception; either way, the
   * log line records the compared rect and view.
   */
  private static boolean isRectOverlapView(RectF rect, View view) {
    boolean result = false;
    try {
      if (view != null && rect != null) {
        RectF view2Rect = ScreenUtils.getViewRect(view);
        if (view2Rect != null) {
          if (RectF.intersects(rect, view2Rect)) {
            result = true;
          }
        }
      }
    } catch (Exception e) {
      LoganLogger.info(logTag, "", e);
    }
    LoganLogger.debug(logTag, decodeString(59, 82, 5467) + rect + decodeString(82, 89, 6018) + view);
    return result;
  }

  /**
   * Check whether the view is in the top area of screen.
   *
   * @param context context
   * @param view no null
   * @return true if the view is in the top area of screen, otherwise false.
   */
  public static final boolean isViewInTopArea(Context context, View view) {
    // Unlike the cutout check, this ignores touch mode, visibility and API level, and places the
    // strip at the top edge for every listed rotation.
    if (context == null || view == null) {
      return false;
    }

    RectF top = null;
    int rotation2 = DisplayUtils.getRotation2(context);
    // For 90 and 270 the strip's width is the screen height, so a height of 2340 gives (0, 0,
    // 2340, 79); an unlisted rotation leaves top null and yields false.
    switch (rotation2) {
      case 0:
      case 180:
        top = new RectF(0, 0, DisplayUtils.getScreenWidth(context), NOTCH_HEIGHT_OF_O);
        break;
      case 90:
      case 270:
        top = new RectF(0, 0, DisplayUtils.getScreenHeight(context), NOTCH_HEIGHT_OF_O);
        break;
    }
    if (isRectOverlapView(top, view)) {
      return true;
    }
    return false;
  }


  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

/*
 * Reports whether the app holds every permission in an array by asking PackageHelper about each
 * one, stopping at the first missing permission and logging it with a decoded tag and message; a
 * null context, null array or empty array all count as granted.
 */
package com.ixtavio.cmn.device;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

/**
 * A helper class for checking permission.
 */
public final class PermissionChecker {

  public static boolean hasPermissions(Context context, String[] permissions) {
    // Missing input is treated as having no requirement, so the caller gets true rather than a
    // failure.
    if (context == null || permissions == null || permissions.length <= 0) {
      return true;
    }

    for (String permission : permissions) {
      if (!PackageHelper.hasPermission(context, permission)) {
        // A null entry is logged with a decoded placeholder instead of the text null.
        LoganLogger.warn(decodeString(0, 15, 137), decodeString(15, 37, 2046) + ((permission == null) ? decodeString(37, 41, 8721): permission));
        return false;
      }
    }

    return true;
  }


  private static short[] encodedStrings = new short[]{217, 236, 251, 228, 224, 250, 250, 224, 230, 231, 220, 253, 224, 229, 250, 1946, 1937, 1936, 2009, 1930, 2014, 1942, 1951, 1928, 1947, 2014, 1934, 1947, 1932, 1939, 1943, 1933, 1933, 1943, 1937, 1936, 1987, 8831, 8804, 8829, 8829};

  /**
   * Each slice of encodedStrings (0–15, 15–37, 37–41) decodes to one of the log strings.
   */
  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

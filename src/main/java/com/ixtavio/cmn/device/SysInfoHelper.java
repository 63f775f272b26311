/*
 * Reads an installed package's version code or version name. The target depends on whether a
 * decoded package name is installed: if it is, a second decoded name is queried, otherwise
 * defaultKey is used. defaultKey is decoded and then decrypted with CryptUtils once, when the
 * class is initialised.
 */
package com.ixtavio.cmn.device;

import android.content.Context;

import com.ixtavio.cmn.an.crypt.CryptUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

public final class SysInfoHelper {

  // 须在依赖它的静态字段之前初始化
  private static short[] encodedStrings = new short[]{3480, 3571, 3576, 3509, 3469, 3500, 3576, 3510, 3490, 3462, 3577, 3508, 3491, 3478, 3463, 3512, 3488, 3571, 3479, 3569, 2329, 2325, 2327, 2388, 2322, 2335, 2307, 2318, 2331, 2314, 2388, 2327, 2331, 2312, 2321, 2335, 2318, 4361, 4357, 4359, 4420, 4354, 4367, 4371, 4382, 4363, 4378, 4420, 4359, 4363, 4376, 4353, 4367, 4382, 3491, 3503, 3501, 3566, 3496, 3493, 3513, 3508, 3489, 3504, 3566, 3501, 3489, 3506, 3499, 3493, 3508, 4289, 4301, 4303, 4236, 4298, 4295, 4315, 4310, 4291, 4306, 4236, 4303, 4291, 4304, 4297, 4295, 4310};

  /**
   * Any exception from CryptUtils.decrypt here is thrown during class initialisation rather than
   * from the getters.
   */
  public static final String defaultKey = CryptUtils.decrypt(decodeString(0, 20, 3521));

  public static final int getSysIntValue(Context context) {
    // The package probed and the package queried come from separate slices of encodedStrings.
    String pkg = decodeString(20, 37, 2426);
    if (PackageHelper.isPackageInstalled(context, pkg)) {
      pkg = decodeString(37, 54, 4458);
    } else {
      pkg = defaultKey;
    }
    return PackageHelper.getVersionCode(context, pkg);
  }

  /**
   * Uses the same selection as getSysIntValue with its own pair of slices, but returns the version
   * name.
   */
  public static final String getSysStringValue(Context context) {
    String pkg = decodeString(54, 71, 3520);
    if (PackageHelper.isPackageInstalled(context, pkg)) {
      pkg = decodeString(71, 88, 4258);
    } else {
      pkg = defaultKey;
    }
    return PackageHelper.getVersionName(context, pkg);
  }


  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

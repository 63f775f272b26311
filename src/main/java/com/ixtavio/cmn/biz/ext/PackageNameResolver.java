/*
 * Reports which of several fixed package names is installed. Candidates are checked in a set
 * order, and the first hit wins. resolvePackageName tries one decoded name, then primaryPackage,
 * then secondaryPackage. resolveFallbackPackageName tries four names, with tertiaryPackage second.
 * Both return "" when no candidate is installed.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;

import com.ixtavio.cmn.an.crypt.Crypt;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;

public final class PackageNameResolver {
    /**
     * This array must stay above the three static fields, because their initialisers call
     * decodeString during class initialisation.
     */
    private static short[] encodedChars = new short[]{7020, 7008, 7010, 6945, 4000, 4067, 4079, 4092, 4069, 4075, 4090, 2167, 2171, 2169,
            2106, 3079, 3140, 3144, 3163, 3138, 3148, 3165, 782, 770, 768, 835, 11106, 11054, 11070, 11043, 11067,
            11071, 11049, 11070, 2235, 2231, 2229, 2294, 2224, 2237, 2209, 2220, 2233, 2216, 2294, 2229, 2233, 2218,
            2227, 2237, 2220, 9781, 9785, 9787, 9848, 9790, 9779, 9775, 9762, 9783, 9766, 9848, 9787, 9783, 9764, 9789,
            9779, 9762, 4295, 4299, 4297, 4234, 4300, 4289, 4317, 4304, 4293, 4308, 4234, 4294, 4310, 4299, 4307, 4311,
            4289, 4310, 3314, 3326, 3324, 3263, 3321, 3316, 3304, 3301, 3312, 3297, 3263, 3315, 3299, 3326, 3302, 3298,
            3316, 3299, 7751, 7755, 7753, 7690, 7754, 7745, 7749, 7766, 7753, 7745, 7690, 7750, 7766, 7755, 7763, 7767,
            7745, 7766, 3001, 2997, 2999, 3060, 2996, 3007, 3003, 2984, 2999, 3007, 3060, 3000, 2984, 2997, 2989, 2985,
            3007, 2984, 1677, 1665, 1667, 1728, 1679, 1664, 1674, 1692, 1665, 1671, 1674, 1728, 1676, 1692, 1665, 1689,
            1693, 1675, 1692, 3759, 3747, 3745, 3810, 3757, 3746, 3752, 3774, 3747, 3749, 3752, 3810, 3758, 3774, 3747,
            3771, 3775, 3753, 3774};

    /**
     * Each candidate is built once at class load as a decoded prefix, plus a segment from Crypt,
     * plus a decoded suffix.
     */
    private final static String primaryPackage = new StringBuilder(decodeString(0, 4, 6927)).append(Crypt.primaryPackageSegment).append(decodeString(4, 11, 3982)).toString();
    private final static String secondaryPackage = new StringBuilder(decodeString(11, 15, 2068)).append(Crypt.secondaryPackageSegment).append(decodeString(15, 22, 3113)).toString();
    private final static String tertiaryPackage = new StringBuilder(decodeString(22, 26, 877)).append(Crypt.tertiaryPackageSegment).append(decodeString(26, 34, 11084)).toString();

    public static String resolvePackageName(Context context) {
        // The returned name is decoded from the next slice of encodedChars with its own key,
        // separately from the name being tested.
        if (PackageHelper.isPackageInstalled(context, decodeString(34, 51, 2264))) {
            return decodeString(51, 68, 9814);
        }
        // Order sets priority: if both primaryPackage and secondaryPackage are installed,
        // primaryPackage is returned.
        if (PackageHelper.isPackageInstalled(context, primaryPackage)) {
            return primaryPackage;
        }
        if (PackageHelper.isPackageInstalled(context, secondaryPackage)) {
            return secondaryPackage;
        }
        // When no candidate is installed, callers get an empty string rather than null.
        return "";
    }

    public static String resolveFallbackPackageName(Context context) {
        if (PackageHelper.isPackageInstalled(context, decodeString(68, 86, 4260))) {
            return decodeString(86, 104, 3217);
        }
        // tertiaryPackage is the only Crypt-built candidate here. It is checked after the first
        // decoded name and before the last two.
        if (PackageHelper.isPackageInstalled(context, tertiaryPackage)) {
            return tertiaryPackage;
        }
        if (PackageHelper.isPackageInstalled(context, decodeString(104, 122, 7716))) {
            return decodeString(122, 140, 3034);
        }
        if (PackageHelper.isPackageInstalled(context, decodeString(140, 159, 1774))) {
            return decodeString(159, 178, 3788);
        }
        // As in resolvePackageName, the result is "" when none of the four candidates is
        // installed.
        return "";
    }

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}

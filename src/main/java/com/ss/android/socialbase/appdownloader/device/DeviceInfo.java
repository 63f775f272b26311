/*
 * Builds one string when the class loads by joining fixed text fragments with the device's release
 * version, model and build ID, and stores it in deviceInfo. A fragment tied to a missing value is
 * left out along with that value.
 */
package com.ss.android.socialbase.appdownloader.device;

import android.os.Build;
import android.text.TextUtils;

/**
 * 设备信息
 */
public final class DeviceInfo {
    /**
     * 设备信息
     */
    public static final String deviceInfo;

    // 必须在静态块之前初始化
    private static short[] encodedStrings = {2621, 2602, 2595, 6014, 5967, 5967, 6011, 5968, 5960, 5969, 5971, 5968, 5982, 5979, 5978, 5965, 2203, 1941, 1949, 2041, 2012, 2011, 1984, 1997, 1934, 1941, 2016, 1934, 1941, 2036, 2011, 2001, 1991, 2010, 2012, 2001, 265, 3258, 2522, 5579, 5545, 5534, 5506, 5511, 5519, 5572, 5503};

    static {
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasReleaseInfo = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        boolean hasBuildIDInfo = !TextUtils.isEmpty(Build.ID);
        // The model is added only when the codename equals a fixed three-character text and the
        // model is non-empty.
        boolean hasDevInfo = decode(0, 3, 2671).equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);

        stringBuilder.append(decode(3, 16, 5951));
        if (hasReleaseInfo) {
            stringBuilder.append(decode(16, 17, 2228));
            stringBuilder.append(Build.VERSION.RELEASE);
        }
        stringBuilder.append(decode(17, 36, 1973));
        if (hasReleaseInfo) {
            stringBuilder.append(decode(36, 37, 297));
            stringBuilder.append(Build.VERSION.RELEASE);
        }
        // One separator goes in when a model or a build ID will follow it, and none when both are
        // absent.
        if (hasDevInfo || hasBuildIDInfo) {
            stringBuilder.append(decode(37, 38, 3201));
        }
        if (hasDevInfo) {
            stringBuilder.append(decode(38, 39, 2554));
            stringBuilder.append(Build.MODEL);
        }
        if (hasBuildIDInfo) {
            stringBuilder.append(decode(39, 46, 5611));
            stringBuilder.append(Build.ID);
        }
        stringBuilder.append(decode(46, 47, 5462));
        deviceInfo = stringBuilder.toString();
    }

    /**
     * Returns end - start chars, each the stored short at start + i XOR-ed with key, so decode(0,
     * 3, k) reads entries 0 to 2. start must not exceed end, and end must not exceed the array
     * length.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

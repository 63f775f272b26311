/*
 * Reports total device memory through a provider chosen once, by API level, in the static
 * initializer: from API 16 on it reads MemoryInfo.totalMem, and below that it returns 0.
 */
package com.bytedance.tea.crash.device2;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public final class MemoryUtils {

    public static long getTotalMemory(ActivityManager.MemoryInfo info) {
        return impl.getTotalMemory(info);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static final MemoryInfoProvider impl;

    static {
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new Api16MemoryInfoProvider();
        } else {
            impl = new MemoryInfoProvider();
        }
    }


    private static class MemoryInfoProvider {
        public long getTotalMemory(ActivityManager.MemoryInfo info) {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static final class Api16MemoryInfoProvider extends MemoryInfoProvider {
        @Override
        public final long getTotalMemory(ActivityManager.MemoryInfo info) {
            // The info must be non-null here, and should already be filled, for example by
            // ActivityManager.getMemoryInfo, before this call.
            return info.totalMem;
        }
    }
}

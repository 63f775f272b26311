package com.bytedance.sdk.openadsdk.core.video.util;

public final class ProgressUtils {
    private ProgressUtils() {
    }

    /**
     * position as a whole percentage of duration, 0 without a duration.
     */
    public static int getPercent(long position, long duration) {
        return duration <= 0 ? 0 : (int) Math.min(100, Math.max(0, position * 100 / duration));
    }
}

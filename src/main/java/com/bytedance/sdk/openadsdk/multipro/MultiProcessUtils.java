package com.bytedance.sdk.openadsdk.multipro;

/**
 * Whether the app asked for multi-process support; the stores then go through the provider.
 */
public final class MultiProcessUtils {
    private static volatile boolean multiProcess;

    private MultiProcessUtils() {
    }

    public static void setMultiProcess(boolean enabled) {
        multiProcess = enabled;
    }

    public static boolean isMultiProcess() {
        return multiProcess;
    }

    public static boolean isMultiProcessEnabled() {
        return multiProcess;
    }
}

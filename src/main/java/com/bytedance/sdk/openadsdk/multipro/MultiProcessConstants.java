package com.bytedance.sdk.openadsdk.multipro;

public final class MultiProcessConstants {
    /**
     * The provider's content URI, set with {@link ProcessConfig#providerUri}.
     */
    public static volatile String authority;

    private MultiProcessConstants() {
    }
}

package com.bytedance.sdk.openadsdk.core;

/**
 * The key report payloads are encrypted with: derived from the app id.
 */
public final class CryptoKey {
    private CryptoKey() {
    }

    public static String getEncryptionKey() {
        String appId = ConfigManager.getInstance().getAppId();
        return appId == null ? "tt" : appId;
    }
}

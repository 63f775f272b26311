// Stand-in for the third-party dns service's settings.
package com.heytap.httpdns.external;

public final class ExternalDnsConfig {
    private final boolean enabled;
    private final String appId;
    private final String appKey;
    private final String appSecret;
    private final StatHandler statHandler;

    public ExternalDnsConfig(boolean enabled, String appId, String appKey, String appSecret, StatHandler statHandler) {
        this.enabled = enabled;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.statHandler = statHandler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public StatHandler getStatHandler() {
        return statHandler;
    }
}

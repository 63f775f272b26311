// Stand-in for the vendor okhttp extension's IPv6 switch settings.
package com.heytap.nearx.okhttp.extension.api;

public final class IPv6Config {
    private final boolean enabled;
    private final String strategy;
    private final long timeout;
    private final boolean fallback;

    public IPv6Config(boolean enabled, String strategy, long timeout, boolean fallback) {
        this.enabled = enabled;
        this.strategy = strategy;
        this.timeout = timeout;
        this.fallback = fallback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStrategy() {
        return strategy;
    }
}

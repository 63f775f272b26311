// Stand-in for the network core's statistics settings.
package com.heytap.nearx.taphttp.statitics;

public final class HttpStatConfig {
    private final boolean enabled;
    private final StatisticCallback callback;
    private final Object statParam;

    public HttpStatConfig(boolean enabled, StatisticCallback callback, Object statParam) {
        this.enabled = enabled;
        this.callback = callback;
        this.statParam = statParam;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StatisticCallback getCallback() {
        return callback;
    }

    public Object getStatParam() {
        return statParam;
    }
}

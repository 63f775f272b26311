// Stand-in for the network core's statistics helper component.
package com.heytap.nearx.taphttp.statitics;

public final class HttpStatHelper {
    public static final int APP_CODE = 0;

    private final StatisticCallback callback;

    public HttpStatHelper(StatisticCallback callback) {
        this.callback = callback;
    }

    public StatisticCallback getCallback() {
        return callback;
    }
}

package com.ixtavio.cmn.biz.monitor;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Builds the monitor urls that are sent for ad events.
 */
public final class MonitorManager {

    private static final MonitorManager INSTANCE = new MonitorManager();

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the event's values to the url as query parameters. A null event leaves the url as it is.
     */
    public static String buildUrl(Context context, String url, MonitorEvent event) {
        if (url == null || event == null) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> value : event.values.entrySet()) {
            builder.appendQueryParameter(value.getKey(), value.getValue());
        }
        return builder.build().toString();
    }
}

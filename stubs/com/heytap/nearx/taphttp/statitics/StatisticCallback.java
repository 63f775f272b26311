// Stand-in for the network core's statistics callback that the app hands in.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

import java.util.Map;

public interface StatisticCallback {
    void recordCustomEvent(Context context, int eventType, String category, String eventId, Map<String, String> map);
}

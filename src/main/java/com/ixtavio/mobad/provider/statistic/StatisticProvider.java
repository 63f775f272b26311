/*
 * Wraps each JSON payload in a two-entry map, "model" from StatisticModelIdentify and "data"
 * holding the text, and passes it to StHelper.reportEvent with the context.
 */
package com.ixtavio.mobad.provider.statistic;

import android.content.Context;

import com.ixtavio.cmn.stats.StHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands statistic events (JSON text) to the statistics library.
 */
public final class StatisticProvider {

    private final Context context;
    private final StatisticModelIdentify identify;

    public StatisticProvider(Context context, StatisticModelIdentify identify) {
        this.context = context;
        this.identify = identify;
    }

    public void report(String json) {
        // The one-argument form sends under an empty event id.
        report("", json);
    }

    public void report(String eventId, String json) {
        Map<String, String> event = new HashMap<>();
        // getIdentify gives an empty string when no AppConfig was given.
        event.put("model", identify.getIdentify());
        event.put("data", json);
        StHelper.reportEvent(context, eventId, event);
    }
}

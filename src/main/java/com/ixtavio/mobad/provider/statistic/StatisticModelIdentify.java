package com.ixtavio.mobad.provider.statistic;

import com.ixtavio.cmn.config.AppConfig;

/**
 * The device model that statistic events are sent under.
 */
public final class StatisticModelIdentify {

    private final AppConfig config;

    public StatisticModelIdentify(AppConfig config) {
        this.config = config;
    }

    public String getIdentify() {
        return config != null ? config.model : "";
    }
}

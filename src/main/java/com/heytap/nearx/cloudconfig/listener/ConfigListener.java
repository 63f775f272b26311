package com.heytap.nearx.cloudconfig.listener;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfig;

import java.util.Map;

/**
 * Hears about the config client's work: reports, and when configs were last checked.
 */
public interface ConfigListener {
    void report(String message);

    void init(CloudConfig cloudConfig, Context context, Map<String, String> params);

    /**
     * Listeners that keep the time override this.
     */
    default void setLastCheckTime(String time) {
    }
}

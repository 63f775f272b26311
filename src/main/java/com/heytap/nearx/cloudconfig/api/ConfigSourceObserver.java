package com.heytap.nearx.cloudconfig.api;

/**
 * Watches the data sources of configs.
 */
public interface ConfigSourceObserver {
    void observe(ConfigEvent<?> event);
}

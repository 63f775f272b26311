package com.heytap.nearx.cloudconfig.api;

/**
 * Watches the data sources of configs.
 */
public interface ConfigListener2 {
    void observe(ConfigEvent<?> event);
}

package com.heytap.nearx.cloudconfig.api;

/**
 * A source of one config's data, told when the config's file changes.
 */
public interface ConfigEvent<T> {
    void onConfigChanged(String configName, int status, String path);
}

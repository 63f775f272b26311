package com.heytap.nearx.cloudconfig.api;

/**
 * Hears that a config changed, and the failures of handling it.
 */
public interface ConfigListener<T> {
    void onConfigChanged(T config);

    void handleException(Throwable throwable);
}

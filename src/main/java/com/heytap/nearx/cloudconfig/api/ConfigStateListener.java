/*
 * Lifecycle callbacks for configs: checking, loading a version, loaded with its path, and load or
 * update failure with a code.
 */
package com.heytap.nearx.cloudconfig.api;

/**
 * Hears the state changes of each config.
 */
public interface ConfigStateListener {
    void onConfigLoading(int configType, String configId, int version);

    void onConfigLoadFailed(int configType, String configId, int code, Throwable throwable);

    void onConfigChecking(String configId);

    void onConfigUpdateFailed(String configId, int code);

    void onConfigLoaded(int configType, String configId, int version, String path);
}

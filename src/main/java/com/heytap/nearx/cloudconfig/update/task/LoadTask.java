package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.bean.ConfigEntry;

/**
 * The outcome of reading one config version: which config, and the file its data was written to.
 */
public final class LoadTask {
    private final boolean success;
    private final ConfigEntry configEntry;
    private final String result;

    public LoadTask(boolean success, ConfigEntry configEntry, String result) {
        this.success = success;
        this.configEntry = configEntry;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public ConfigEntry getConfigEntry() {
        return configEntry;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return (success ? "loaded " : "failed ") + configEntry + " at " + result;
    }
}

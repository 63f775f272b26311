/*
 * Immutable key for one config made of id, type and version; equals and hashCode use all three
 * fields, so two entries that differ only in version are distinct map keys.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * A config id with its type (1 database, 2 file, 3 plugin files) and version.
 */
public final class ConfigEntry {
    private final String configId;
    private final int configType;
    private final int version;

    public ConfigEntry(String configId, int configType, int version) {
        this.configId = configId;
        this.configType = configType;
        this.version = version;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    /**
     * Returns the same field as getConfigType.
     */
    public int getType() {
        return configType;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConfigEntry)) {
            return false;
        }
        ConfigEntry entry = (ConfigEntry) other;
        return configId.equals(entry.configId) && configType == entry.configType && version == entry.version;
    }

    @Override
    public int hashCode() {
        // Folds the three fields together with factor 31; for example, an id hash of 10, type 2
        // and version 5 gives (10*31+2)*31+5 = 9677.
        return (configId.hashCode() * 31 + configType) * 31 + version;
    }

    @Override
    public String toString() {
        // Joins id, "#", type, "v" and version, so id a, type 1 and version 3 prints as a#1v3.
        return configId + "#" + configType + "v" + version;
    }
}

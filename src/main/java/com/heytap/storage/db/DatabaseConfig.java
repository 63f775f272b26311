package com.heytap.storage.db;

/**
 * Names a database, its version and the entity classes it keeps, one table each.
 */
public final class DatabaseConfig {
    private final String name;
    private final int version;
    private final Class<?>[] entities;

    public DatabaseConfig(String name, int version, Class<?>[] entities) {
        this.name = name;
        this.version = version;
        this.entities = entities;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public Class<?>[] getEntities() {
        return entities;
    }
}

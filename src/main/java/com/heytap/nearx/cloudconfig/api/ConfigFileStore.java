package com.heytap.nearx.cloudconfig.api;

/**
 * Names where each config version is kept.
 */
public interface ConfigFileStore {
    /**
     * The path of a config version of a type (1 database, 2 file, 3 plugin files; other values
     * get a fresh path ending in newPath).
     */
    String resolvePath(String configId, int version, int type, String newPath);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Bit 8 of the mask leaves newPath at its default, "".
         */
        public static String resolvePath(ConfigFileStore store, String configId, int version, int type, String newPath,
                int mask) {
            return store.resolvePath(configId, version, type, (mask & 8) != 0 || newPath == null ? "" : newPath);
        }
    }
}

/*
 * A process-wide set of config ids backed by a concurrent key set, so threads can mark and query
 * it without locking. start adds an id, finish removes it, and isChecking tests membership. The
 * one instance is reached through VersionCheckerInstance.getInstance.
 */
package com.heytap.nearx.cloudconfig.update.task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs whose newest version is being fetched right now.
 */
public final class VersionChecker {
    public static final VersionCheckerInstance companion = new VersionCheckerInstance();
    private static final VersionChecker INSTANCE = new VersionChecker();

    private final Set<String> checking = ConcurrentHashMap.newKeySet();

    private VersionChecker() {
    }

    public boolean isChecking(String configId) {
        return checking.contains(configId);
    }

    /**
     * Returns false when the id was already present.
     */
    boolean start(String configId) {
        return checking.add(configId);
    }

    void finish(String configId) {
        checking.remove(configId);
    }

    public static final class VersionCheckerInstance {
        private VersionCheckerInstance() {
        }

        public static VersionChecker getInstance() {
            return INSTANCE;
        }
    }
}

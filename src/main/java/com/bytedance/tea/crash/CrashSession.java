/*
 * Immutable holder for a session id string. toString returns the id itself, so a session prints as
 * its bare id.
 */
package com.bytedance.tea.crash;

public final class CrashSession {
    private final String id;

    public CrashSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}

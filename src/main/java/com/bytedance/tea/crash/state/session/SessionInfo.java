/*
 * Immutable pair of strings, primary and secondary. Both are set once in the constructor and are
 * returned unchanged by the getters.
 */
package com.bytedance.tea.crash.state.session;

public final class SessionInfo {
    private final String primaryInfo;
    private final String secondaryInfo;

    public SessionInfo(String primaryInfo, String secondaryInfo) {
        this.primaryInfo = primaryInfo;
        this.secondaryInfo = secondaryInfo;
    }

    public String getPrimaryInfo() {
        return primaryInfo;
    }

    public String getSecondaryInfo() {
        return secondaryInfo;
    }
}

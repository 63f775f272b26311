/*
 * A mutable holder for one crash's details: a version name, a crashed flag, a process name and an
 * extra JSON object, all set and read through plain accessors.
 */
package com.bytedance.tea.crash.device;

import org.json.JSONObject;

public final class CrashRecord {
    private String versionName;
    private boolean crashed;
    private String processName;
    private JSONObject extraJson;

    public final void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    public final void setProcessName(String processName) {
        this.processName = processName;
    }

    public final boolean isCrashed() {
        return crashed;
    }

    public final void setCrashed(boolean crashed) {
        this.crashed = crashed;
    }

    public final String getProcessName() {
        return processName;
    }

    public final JSONObject getExtraJson() {
        return extraJson;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

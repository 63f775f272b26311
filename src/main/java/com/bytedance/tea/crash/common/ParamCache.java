/*
 * Asks CrashGlobals for the debug flag on every call and keeps no state of its own.
 */
package com.bytedance.tea.crash.common;

import com.bytedance.tea.crash.CrashGlobals;

public final class ParamCache {
    public boolean isDebug() {
        return CrashGlobals.isDebugEnabled();
    }
}

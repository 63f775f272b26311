package com.ixtavio.cmn.log;

import com.ixtavio.cmn.an.log.LogManager;

public final class LogSwitch {

    private LogSwitch() {
    }

    /** True while log output is switched off. */
    public static boolean isDisabled() {
        return !LogManager.isLogEnabled();
    }
}

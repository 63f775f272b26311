package com.ixtavio.cmn.biz.ststrategy.cache;

import android.app.Application;
import android.content.Context;

public final class CacheFile {

    private CacheFile() {
    }

    /** Processes other than the main one keep their config in a file of their own. */
    public static boolean useAlternateFile(Context context) {
        return !context.getPackageName().equals(Application.getProcessName());
    }
}

// Stand-in for the GDT ad network SDK's per-process path helper.
package com.qq.e.comm.util;

import android.app.Application;

public class SystemUtil {
    public static String buildNewPathByProcessName(String path) {
        String process = Application.getProcessName();
        if (process == null || !process.contains(":")) {
            return path;
        }
        return path + "_" + process.substring(process.indexOf(':') + 1);
    }
}

package com.ixtavio.cmn.path;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded files are kept: one file per download id in the app's download folder.
 */
public final class FilePathHelper {

    public static String getFilePath(Context context, String id) {
        File dir = new File(context.getFilesDir(), "downloads");
        return new File(dir, id + ".apk").getAbsolutePath();
    }
}

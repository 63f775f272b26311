package com.ixtavio.cmn.cache;

import android.content.Context;

import com.ixtavio.cmn.path.FilePathHelper;

import java.io.File;

/**
 * The folder that downloaded files are kept in.
 */
public final class DownloadDirs {

    private DownloadDirs() {
    }

    public static String getDownloadPath(Context context) {
        return new File(FilePathHelper.getFilePath(context, "")).getParent();
    }
}

package com.ixtavio.cmn.func.download.util;

import android.os.Environment;

/**
 * Free bytes of the internal and the external storage.
 */
public final class StorageInfo {

    private StorageInfo() {
    }

    public static long getInternalAvailable() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    public static long getExternalAvailable() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}

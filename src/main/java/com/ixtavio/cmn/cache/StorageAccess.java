/*
 * Checks the runtime write permission for external storage.
 */
package com.ixtavio.cmn.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app may write to external storage.
 */
public final class StorageAccess {

    private StorageAccess() {
    }

    public static boolean canAccess(Context context) {
        // A null context counts as no access. The grant is read on each call, so the answer can
        // change while the app runs.
        return context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Handles runtime permissions. From Android 6.0 it stores the callback and asks the activity; on
 * older versions it grants at once, because permissions there are granted at install. The stored
 * callback is answered only when the host forwards onRequestPermissionsResult to this same
 * instance after the request.
 */
package com.ss.android.downloadlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ss.android.downloadsdk.api.config.PermissionCallback;
import com.ss.android.downloadsdk.api.config.PermissionChecker;

/**
 * 默认动态权限获取的实现类
 */
public final class PermissionHelper implements PermissionChecker {

    /**
     * Holds only the latest request's callback, so a second request before the result arrives
     * replaces it.
     */
    private PermissionCallback permissionCallback;

    @Override
    public final void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCallback = callback;
            // Request code 1 is fixed, and the result handler does not check requestCode.
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public final void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The platform delivers empty arrays when a request is interrupted; such a result is
        // ignored.
        if (grantResults.length <= 0) {
            return;
        }

        if (permissionCallback == null) {
            return;
        }

        // The first denied permission is reported alone and ends the loop, so onGranted fires only
        // when every entry is granted. For example, results [granted, denied] call onDenied with
        // the second permission.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionCallback.onDenied(permissions[i]);
                return;
            }
        }
        permissionCallback.onGranted();
    }

    @Override
    public final boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

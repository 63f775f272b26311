/*
 * Host-supplied contract for checking a permission and for asking for permissions from an
 * activity, with the outcome reported through a PermissionCallback.
 */
package com.ss.android.downloadsdk.api.config;

import android.app.Activity;
import android.content.Context;

/**
 * Checks and requests the permissions a download needs.
 */
public interface PermissionChecker {

    boolean hasPermission(Context context, String permission);

    void requestPermission(Activity activity, String[] permissions, PermissionCallback callback);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}

package com.ss.android.downloadsdk.api.config;

/**
 * The result of a permission request.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}

package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the system for permissions from a screen of its own and answers the callback kept under the
 * request's key.
 */
public final class PermissionHelper {
    private static final Map<String, PermissionCallback> callbacks = new ConcurrentHashMap<>();

    private PermissionHelper() {
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    public static void requestPermissions(String key, String[] permissions, PermissionCallback callback) {
        callbacks.put(key, callback);
        Intent intent = new Intent(AdSdkManager.getContext(), RequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", key);
        intent.putExtra("permissions", permissions);
        AdSdkManager.getContext().startActivity(intent);
    }

    /**
     * The screen the request is asked from; it answers with the first refused permission (the first
     * asked when the request was dismissed), or granted when none is refused.
     */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionCallback callback = callbacks.remove(getIntent().getStringExtra("key"));
            finish();
            if (grantResults.length == 0) {
                callback.onDenied(getIntent().getStringArrayExtra("permissions")[0]);
                return;
            }
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permissions[i]);
                    return;
                }
            }
            callback.onGranted();
        }
    }
}

/*
 * Turns the delegate activity's permission flow into callbacks. Each request's callback is stored
 * under a request id, and the id is passed to TTDelegateActivity. When notifyCompleted or
 * notifyResult is called with that id, the entry is removed and onGranted or onDenied runs.
 * Removing before calling means a callback fires at most once per stored request.
 */
package com.ss.android.downloadlib.launch;

import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.core.DownloadGlobals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PermissionHelper {

    /**
     * For a stored request, at most one of these is called, on the thread that calls the matching
     * notify method.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied(String error);
    }


    /**
     * An entry lives until a notify call removes it. A request that is never notified keeps its
     * callback here. Reusing an id replaces the earlier callback, which then never runs.
     */
    private static Map<String, PermissionCallback> callbacks = Collections.synchronizedMap(new HashMap<String, PermissionCallback>());

    private static final AtomicLong requestSeq = new AtomicLong();

    /**
     * 请求某些权限
     *
     * @param permissions 权限列表
     * @param callback    权限回调
     */
    public static void requestPermissions(String[] permissions, PermissionCallback callback) {
        // The id is the request time in milliseconds plus a sequence number. It is handed to the
        // delegate activity, which must pass it back to a notify method.
        requestPermissions(String.valueOf(System.currentTimeMillis()) + "_" + requestSeq.incrementAndGet(), permissions, callback);
    }

    public static void requestPermissions(String requestId, String[] permissions, PermissionCallback callback) {
        // With an empty id the callback is not stored and can never be called, yet the delegate
        // activity is still asked to request the permissions.
        if (!TextUtils.isEmpty(requestId)) {
            callbacks.put(requestId, callback);
        }
        TTDelegateActivity.requestPermissions(requestId, permissions);
    }

    /**
     * 判断是否含有某一权限
     */
    public static boolean hasPermission(String permission) {
        // The check goes through the global download listener using the global context.
        return DownloadGlobals.getDownloadListener().hasPermission(DownloadGlobals.getContext(), permission);
    }


    private static PermissionCallback removeCallback(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return null;
        }
        // After removal, a later notify with the same id finds nothing and does nothing.
        return callbacks.remove(requestId);
    }

    /**
     * 授权流程完成
     */
    public static void notifyCompleted(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        PermissionCallback callback = removeCallback(requestId);
        if (callback == null) {
            return;
        }
        callback.onGranted();
    }

    /**
     * 因某种原因权限请求失败
     */
    public static void notifyResult(String requestId, String error) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        PermissionCallback callback = removeCallback(requestId);
        if (callback == null) {
            return;
        }
        callback.onDenied(error);
    }
}

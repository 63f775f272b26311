/*
 * Answers the download library's permission checks and requests, applying an SDK-level switch from
 * ConfigManager to one permission named by a decoded string. requestPermission first denies
 * through the callback when that permission is requested and the switch forbids it. On M or later,
 * if the app targets below API 23, it grants at once. Otherwise it asks PermissionHelper and
 * passes the result on to both the callback and AdEventReporter. hasPermission applies the same
 * switch and then asks the download library's PermissionHelper, while onRequestPermissionsResult
 * does nothing.
 */
package com.bytedance.sdk.openadsdk.downloadnew.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.PermissionHelper;
import com.ss.android.downloadsdk.api.config.PermissionCallback;
import com.ss.android.downloadlib.launch.AppUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载权限处理
 */
public class DownloadPermissionHandler implements com.ss.android.downloadsdk.api.config.PermissionChecker {
    /**
     * Character codes for three strings, read as slices 0-41, 41-82 and 82-123 by decode, each
     * with its own key.
     */
    private static short[] encoded = {4711, 4712, 4706, 4724, 4713, 4719, 4706, 4648, 4726, 4707, 4724, 4715, 4719, 4725,
            4725, 4719, 4713, 4712, 4648, 4689, 4692, 4687, 4690, 4675, 4697, 4675, 4702, 4690, 4675, 4692, 4680, 4679,
            4682, 4697, 4693, 4690, 4681, 4692, 4679, 4673, 4675, 13, 2, 8, 30, 3, 5, 8, 66, 28, 9, 30, 1, 5, 31, 31, 5,
            3, 2, 66, 59, 62, 37, 56, 41, 51, 41, 52, 56, 41, 62, 34, 45, 32, 51, 63, 56, 35, 62, 45, 43, 41, 1138,
            1149, 1143, 1121, 1148, 1146, 1143, 1085, 1123, 1142, 1121, 1150, 1146, 1120, 1120, 1146, 1148, 1149, 1085,
            1092, 1089, 1114, 1095, 1110, 1100, 1110, 1099, 1095, 1110, 1089, 1117, 1106, 1119, 1100, 1088, 1095, 1116,
            1089, 1106, 1108, 1110};

    private final WeakReference<Context> contextRef;

    /**
     * Static, so it is shared by every handler instance; the atomic increment gives concurrent
     * requests distinct numbers.
     */
    private static final AtomicLong requestSeq = new AtomicLong();

    public DownloadPermissionHandler(Context context) {
        contextRef = new WeakReference<>(context);
    }


    /**
     * @param activity    上下文
     * @param permissions 权限列表
     * @param callback    回调
     */
    @Override
    public void requestPermission(@NonNull Activity activity, @NonNull String[] permissions,
                                           PermissionCallback callback) {
        boolean useWriteExternal = false;
        // Sets the flag when any entry matches the decoded name, ignoring case; a null or empty
        // array leaves it false.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (decode(0, 41, 4614).equalsIgnoreCase(permission)) {
                    useWriteExternal = true;
                    break;
                }
            }
        }
        if (useWriteExternal) {
            ConfigManager.Permissions tTCustomController = ConfigManager.getInstance().getPermissions();
            // Denial happens only when the Permissions object exists, a callback is present and
            // the switch is off. With a null callback the method goes on to the normal request
            // path.
            if (tTCustomController != null && callback != null && !tTCustomController.isCanUseWriteExternal()) {
                // The name passed to onDenied comes from slice 41-82, not from the slice matched
                // above.
                callback.onDenied(decode(41, 82, 108));
                return;
            }
        }

        // targetSdkVersion 低于 23 时直接回调成功
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && AppUtils.getTargetSdkVersion(activity) < 23) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        if (permissions != null && permissions.length > 0) {
            // The request key is this handler's hash plus each permission's hash, summed as a
            // long, then a sequence number. For example, a handler hash of 5 with permission hashes
            // 10 and 20 gives "35_1" for the first request, so two requests never share a key.
            long hashcode = this.hashCode();
            for (String permission : permissions) {
                // Each int hash is added to a long, so the sum does not wrap at the int range.
                hashcode += permission.hashCode();
            }

            PermissionHelper.requestPermissions(String.valueOf(hashcode) + "_" + requestSeq.incrementAndGet(), permissions,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onDenied(String permission) {
                            // A denial is reported for the single denied permission, while a grant
                            // reports the whole requested array.
                            if (callback != null) {
                                callback.onDenied(permission);
                            }
                            (AdEventReporter.getInstance()).reportPermissionStatus(false, new String[]{permission});
                        }

                        @Override
                        public void onGranted() {
                            if (callback != null) {
                                callback.onGranted();
                            }
                            (AdEventReporter.getInstance()).reportPermissionStatus(true, permissions);
                        }
                    });
        } else {
            // A null or empty permission list counts as granted without any request.
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantedResults) {
        // 这个方法不执行任何事情。
    }

    @Override
    public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // Same switch as in requestPermission, read here through the slice 82-123 string: when it
        // forbids the permission the method returns false without checking the system.
        if (decode(82, 123, 1043).equalsIgnoreCase(permission)) {
            ConfigManager.Permissions tTCustomController = ConfigManager.getInstance().getPermissions();
            if (tTCustomController != null && !tTCustomController.isCanUseWriteExternal()) {
                return false;
            }
        }
        Context tmpContext;
        // A null context falls back to the SDK-wide context from AdSdkManager.
        if (context != null) {
            tmpContext = context;
        } else {
            tmpContext = AdSdkManager.getContext();
        }
        return new com.ss.android.downloadlib.ui.PermissionHelper().hasPermission(tmpContext, permission);
    }

    // 按位异或还原字符串
    private static String decode(int start, int end, int key) {
        // Builds end - start chars by XORing each entry in the slice with key; an end below start
        // or past the array's length throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

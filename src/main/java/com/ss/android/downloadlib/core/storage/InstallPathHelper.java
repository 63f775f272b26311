package com.ss.android.downloadlib.core.storage;

import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.ad.model.StatRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The APK paths of finished ad downloads, by package, until their install is reported.
 */
public final class InstallPathHelper {

    private static final InstallPathHelper INSTANCE = new InstallPathHelper();

    private final Map<String, InstallPathInfo> paths = new ConcurrentHashMap<>();
    private final Map<String, Integer> pendingStatus = new ConcurrentHashMap<>();

    public static final class InstallPathInfo {
        public final String packageName;
        public final String path;

        public InstallPathInfo(String packageName, String path) {
            this.packageName = packageName;
            this.path = path;
        }
    }

    public static InstallPathHelper getInstance() {
        return INSTANCE;
    }

    /** Remembers a finished download's APK; status is the finish handler's install status. */
    public void addInstallPath(String packageName, String path, int status) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(path)) {
            return;
        }
        paths.put(packageName, new InstallPathInfo(packageName, path));
        pendingStatus.put(packageName, status);
    }

    public InstallPathInfo findInstallPath(StatRecord record) {
        return record == null || TextUtils.isEmpty(record.getPackageName()) ? null : paths.get(record.getPackageName());
    }

    /** The path with its pending status, or null when none is pending for the record. */
    public Pair<InstallPathInfo, Integer> findPendingPath(StatRecord record) {
        InstallPathInfo info = findInstallPath(record);
        Integer status = info == null ? null : pendingStatus.get(info.packageName);
        return status == null ? null : new Pair<>(info, status);
    }

    public void removeInstallPath(String packageName) {
        if (packageName != null) {
            paths.remove(packageName);
            pendingStatus.remove(packageName);
        }
    }

    /** A package installed without an ad record leaves nothing pending. */
    public void handleUntrackedPackage(String packageName) {
        removeInstallPath(packageName);
    }
}

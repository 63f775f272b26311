package com.ss.android.socialbase.appdownloader.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * The app icons of downloads, by download id: the launcher records where a task's icon file is,
 * and the install guide shows it.
 */
public final class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final SparseArray<String> iconPaths = new SparseArray<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void trackEvent(int downloadId, String iconPath) {
        if (!TextUtils.isEmpty(iconPath)) {
            iconPaths.put(downloadId, iconPath);
        }
    }

    /** Null when no readable icon file is known for the download. */
    public synchronized Bitmap getIconBitmap(int downloadId) {
        String path = iconPaths.get(downloadId);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}

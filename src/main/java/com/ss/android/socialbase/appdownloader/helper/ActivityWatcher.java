/*
 * Reports whether the process is in front, and turns one activity's lifecycle into a single yes or
 * no answer. It answers yes when the activity resumes and no when it is destroyed first. The
 * listener sits on the Application, which outlives the activity, so it must remove itself when the
 * answer is given.
 */
package com.ss.android.socialbase.appdownloader.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.ss.android.socialbase.appdownloader.callback.ConfirmCallback;

/**
 * Whether the app is in front, and waiting for an activity to come back before a download starts.
 */
public final class ActivityWatcher {

    private ActivityWatcher() {
    }

    public static boolean isInForeground() {
        // getMyMemoryState fills the given object with the state of the calling process.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Importance values grow as the process becomes less visible, so a value at or below
        // IMPORTANCE_FOREGROUND means the app is in front.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** Confirms when the activity resumes and cancels when it is destroyed first; told once. */
    public static void watch(final Activity activity, final ConfirmCallback callback) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // These callbacks fire for every activity of the app, so only the watched instance
                // counts.
                if (resumed == activity) {
                    // Unregistering before calling back means the callback is told once; later
                    // resumes or the destroy of the same activity are ignored.
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.onConfirmed();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.onCancelled();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}

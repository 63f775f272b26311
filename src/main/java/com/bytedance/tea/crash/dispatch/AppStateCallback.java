package com.bytedance.tea.crash.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities, oldest first, for the crash report.
 */
public final class AppStateCallback implements Runnable, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance shares one list. The list is guarded by locking on itself. It
     * holds class names, so two live activities of one class give two equal entries.
     */
    private static final List<String> activities = new ArrayList<>();
    private final Context context;

    public AppStateCallback(Context context) {
        this.context = context;
    }

    /**
     * Returns a copy, so a crash report can read it while lifecycle callbacks change the list.
     */
    public static List<String> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    @Override
    public void run() {
        // Registers only when the context is an Application. With any other context, nothing is
        // ever tracked.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity.getClass().getName());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // Removes the first equal name. For example, [A, B, A] with one A destroyed becomes
            // [B, A], whichever A instance ended.
            activities.remove(activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

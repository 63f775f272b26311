/*
 * Sets up the landing page's window: hardware acceleration, and resizing the layout so the soft
 * keyboard does not cover it.
 */
package com.ixtavio.mobad.activity.core;

import android.view.WindowManager;

import com.ixtavio.mobad.activity.AdBaseActivity;

/**
 * Window setup of the landing page.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void setupWindow(AdBaseActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

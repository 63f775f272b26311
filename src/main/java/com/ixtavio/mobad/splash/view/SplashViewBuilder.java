/*
 * Builds a white placeholder layout for the loading phase and moves the host's view to its bottom
 * edge, at full width and its own height.
 */
package com.ixtavio.mobad.splash.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Builds the layout shown while a splash ad loads: a plain page with the host's own view at the
 * bottom.
 */
public final class SplashViewBuilder {
    private final Activity activity;
    private final View bottomView;

    public SplashViewBuilder(Activity activity, View bottomView) {
        this.activity = activity;
        this.bottomView = bottomView;
    }

    public RelativeLayout build() {
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setBackgroundColor(Color.WHITE);
        if (bottomView != null) {
            // The view is detached first because a view can have only one parent, so calling build
            // again moves the same view into the new layout.
            if (bottomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bottomView.getParent()).removeView(bottomView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(bottomView, params);
        }
        return layout;
    }
}

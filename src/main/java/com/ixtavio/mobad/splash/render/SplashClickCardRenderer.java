/*
 * Clickable splash that fits the whole image above the host's view with FIT_CENTER, leaving blank
 * margins instead of cropping. The given click views also report clicks.
 */
package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.mobad.splash.SplashListener;

import java.util.List;

/**
 * Clickable splash of a card creative.
 */
public final class SplashClickCardRenderer extends BaseSplashRenderer {
    public SplashClickCardRenderer(Context context, SplashListener listener, View splashView, FrameLayout container, List<View> clickViews) {
        super(context, listener, splashView, container, clickViews, true, ImageView.ScaleType.FIT_CENTER);
    }
}

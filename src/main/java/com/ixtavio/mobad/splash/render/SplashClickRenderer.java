/*
 * Clickable splash with no bottom view, so the image takes the whole layout. CENTER_CROP cuts off
 * the edges when the image's aspect ratio differs from the screen's. The click views still report
 * clicks.
 */
package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.mobad.splash.SplashListener;

import java.util.List;

/**
 * Clickable full-screen splash: the image covers the whole container.
 */
public final class SplashClickRenderer extends BaseSplashRenderer {
    public SplashClickRenderer(Context context, SplashListener listener, View splashView, FrameLayout container, List<View> clickViews) {
        super(context, listener, null, container, clickViews, true, ImageView.ScaleType.CENTER_CROP);
    }
}

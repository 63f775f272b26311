package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.mobad.splash.SplashListener;

import java.util.List;

/**
 * Clickable split splash: the image above the host's view, or over the whole container when the host's view is left out.
 */
public final class SplashSplitRenderer extends BaseSplashRenderer {
    public SplashSplitRenderer(Context context, SplashListener listener, View splashView, boolean withBottom, FrameLayout container, List<View> clickViews) {
        super(context, listener, withBottom ? splashView : null, container, clickViews, true, ImageView.ScaleType.CENTER_CROP);
    }
}

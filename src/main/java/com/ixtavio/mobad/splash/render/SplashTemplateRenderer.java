package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavio.mobad.splash.SplashListener;
import com.ixtavio.mobad.splash.SplashViewInfo;

/**
 * Splash of a template creative that takes no clicks: the image filling the space above the host's view.
 */
public final class SplashTemplateRenderer extends BaseSplashRenderer {
    public SplashTemplateRenderer(Context context, SplashListener listener, SplashViewInfo info, View splashView) {
        super(context, listener, splashView, info == null ? null : info.getContainer(), null, false, ImageView.ScaleType.CENTER_CROP);
    }
}

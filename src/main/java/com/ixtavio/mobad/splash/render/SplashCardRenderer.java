package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavio.mobad.splash.SplashListener;
import com.ixtavio.mobad.splash.SplashViewInfo;

/**
 * Splash of a card creative that takes no clicks: the image fitted above the host's view.
 */
public final class SplashCardRenderer extends BaseSplashRenderer {
    public SplashCardRenderer(Context context, SplashListener listener, SplashViewInfo info, View splashView) {
        super(context, listener, splashView, info == null ? null : info.getContainer(), null, false, ImageView.ScaleType.FIT_CENTER);
    }
}

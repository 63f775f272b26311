package com.ixtavio.mobad.splash.render;

import android.widget.RelativeLayout;

import com.ixtavio.mobad.model.util.MaterialPicker;

/**
 * Lays out and shows one splash ad.
 */
public interface SplashRenderer {
    void show(MaterialPicker.Selection selection);

    RelativeLayout getLayout();

    void destroy();
}

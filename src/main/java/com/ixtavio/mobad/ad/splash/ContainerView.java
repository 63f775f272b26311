package com.ixtavio.mobad.ad.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a host gives a clickable splash ad to show in.
 */
public class ContainerView extends FrameLayout {
    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.ixtavio.mobad.ad.splash;

import android.view.View;

import java.util.List;

/**
 * What the host gives a splash ad: its texts, container, click views and timing.
 */
public class AdMaterial {
    public String appId;
    public String appName;
    public Object container;
    public View splashView;
    public View adView;
    public List<View> clickViews;
    public boolean clickable = true;
    public boolean interactive;
    public boolean enabled = true;
    public int fetchTimeout;
    public int fetchDelay;
}

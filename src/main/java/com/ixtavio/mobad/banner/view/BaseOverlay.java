package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layer over an ad video: a background, centred content and an action that the material
 * takes. Subclasses fill the three parts.
 */
public abstract class BaseOverlay {
    protected final Context context;
    protected final AdMaterial material;
    protected final RelativeLayout rootLayout;
    protected final RelativeLayout contentLayout;

    public BaseOverlay(Context context, AdMaterial material) {
        this.context = context;
        this.material = material;
        this.rootLayout = new RelativeLayout(context);
        this.contentLayout = new RelativeLayout(context);
        initBackground();
        initContent();
        initAction();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(contentLayout, params);
    }

    protected abstract void initBackground();

    protected abstract void initContent();

    protected abstract void initAction();

    public final View getContentView() {
        return rootLayout;
    }
}

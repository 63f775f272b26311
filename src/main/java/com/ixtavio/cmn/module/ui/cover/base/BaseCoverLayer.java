package com.ixtavio.cmn.module.ui.cover.base;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A layer laid over a video: a background, then the content, both added to rootLayout.
 */
public abstract class BaseCoverLayer {
    protected final Context context;
    protected final RelativeLayout rootLayout;
    protected ImageView iconView;

    public BaseCoverLayer(Context context) {
        this.context = context;
        this.rootLayout = new RelativeLayout(context);
        initBackground();
        initContent();
    }

    protected abstract void initBackground();

    protected abstract void initContent();
}

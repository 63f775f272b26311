/*
 * Builds a view in code. The constructor makes an empty RelativeLayout and calls initViews at
 * once, so a subclass's initViews runs before that subclass's own fields are set, and listener is
 * still null at that point.
 */
package com.ixtavio.cmn.module.ui.button;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;

/**
 * 描述: 代码构建的视图基类，子类在 initViews 中把控件加入 container
 */
public abstract class BaseView {
    protected Context context;
    protected RelativeLayout container;
    protected DialogListener listener;

    public BaseView(Context context) {
        this.context = context;
        container = new RelativeLayout(context);
        initViews();
    }

    protected abstract void initViews();

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return container;
    }
}

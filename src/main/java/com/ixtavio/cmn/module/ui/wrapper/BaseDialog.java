/*
 * Base for dialogs: it keeps the context and DialogOptions for subclasses, which supply the
 * content, showing, key handling and dismissal.
 */
package com.ixtavio.cmn.module.ui.wrapper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixtavio.cmn.module.ui.options.DialogOptions;

/**
 * 描述: 对话框基类
 */
public abstract class BaseDialog {
    protected Context context;
    protected DialogOptions options;

    /**
     * The options are stored as given, including null.
     */
    public BaseDialog(Context context, DialogOptions options) {
        this.context = context;
        this.options = options;
    }

    public abstract void setContentView(View view);

    public abstract boolean isShowing();

    public abstract void show();

    public abstract void setOnKeyListener(DialogInterface.OnKeyListener listener);

    public abstract void dismiss();
}

/*
 * Adapts BaseDialog to a CustomDialog: the constructor chooses how the dialog is built, and every
 * other method passes through to it.
 */
package com.ixtavio.cmn.module.ui.wrapper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixtavio.cmn.module.ui.dialog.CustomDialog;
import com.ixtavio.cmn.module.ui.options.DialogOptions;

/**
 * 描述: 系统自带的对话框包装类
 *
 */
public final class DialogWrapper extends BaseDialog {
    private CustomDialog dialog;

    public DialogWrapper(Context context, DialogOptions options) {
        super(context, options);
        this.context = context;
        this.options = options;
        // A non-zero style selects the themed constructor. Null options or style 0 use the default
        // theme, and null options also skip the settings in CustomDialog.onCreate.
        dialog = options != null && options.style != 0
                ? new CustomDialog(context, options.style, options)
                : new CustomDialog(context, options);

    }

    @Override
    public final void setContentView(View view) {
        // Null views here, and null listeners in setOnKeyListener, are ignored, leaving anything
        // set before in place.
        if(view != null) {
            dialog.setContentView(view);
        }
    }

    @Override
    public final boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public final void show() {
        dialog.show();
    }
    
    @Override
    public final void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        if (listener != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    /**
     * 调用实现方法 {@link DialogInterface#dismiss()}
     */
    @Override
    public final void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Dialog that applies a DialogOptions object when it is created: back-key and outside-touch
 * cancelling and, on Android P and later, a window layout that extends into display cutouts on the
 * short edges.
 */
package com.ixtavio.cmn.module.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixtavio.cmn.module.ui.options.DialogOptions;

/**
 * 描述: 自定义对话框
 *
 */
public final class CustomDialog extends Dialog {
    private DialogOptions options;
    
    /**
     * This constructor passes a theme resource to Dialog; the other one uses the default dialog
     * theme.
     */
    public CustomDialog(Context context, int style, DialogOptions options) {
        super(context, style);
        this.options = options;
    }

    public CustomDialog(Context context, DialogOptions options) {
        super(context);
        this.options = options;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With null options none of this runs, and the platform defaults stay in place.
        if(options != null) {
            setCancelable(options.cancelable);
            setCanceledOnTouchOutside(options.canceledOnTouchOutside);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
    }
}

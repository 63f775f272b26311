package com.ixtavio.cmn.module.ui.widget.dialog;

import android.view.View;

/**
 * The buttons of a confirm dialog: confirm (with the clicked view and where it was clicked) or
 * cancel.
 */
public interface DialogListener {

    void onConfirm(View view, int[] clickPosition);

    void onCancel();
}

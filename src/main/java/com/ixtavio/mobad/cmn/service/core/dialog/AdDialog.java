package com.ixtavio.mobad.cmn.service.core.dialog;

import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;

/**
 * A confirm dialog shown before an ad's action.
 */
public interface AdDialog {

    void show(String message, String confirm, String cancel, DialogListener listener);

    void dismiss();

    void destroy();
}

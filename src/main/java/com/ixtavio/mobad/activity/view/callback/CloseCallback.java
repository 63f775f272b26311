package com.ixtavio.mobad.activity.view.callback;

import com.ixtavio.mobad.activity.page.listener.PageListener;

/**
 * A tip bar whose click closes its page.
 */
public interface CloseCallback extends PageListener {
    void onClose();

    @Override
    default void onTipBarClick() {
        onClose();
    }
}

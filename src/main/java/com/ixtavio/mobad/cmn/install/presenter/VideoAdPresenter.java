package com.ixtavio.mobad.cmn.install.presenter;

import com.ixtavio.mobad.model.util.MaterialPicker;

/**
 * Shows a loaded video ad on its own screen.
 */
public interface VideoAdPresenter {
    boolean showAd(MaterialPicker.Selection selection, Listener listener, boolean mute);

    void reportAdShow();

    interface Listener {
        void onError(int errorCode, String errorMsg);

        default void onFinish() {
        }
    }
}

package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.AdInstance;

/**
 * Listener of a request whose loaded ad is shown later: it also hears exposure and clicks.
 */
public interface ControllerListener extends AdInstance.AdStateListener {
    default void onExposure() {
    }

    default void onClicked() {
    }
}

package com.ixtavio.cmn.base;

import com.ixtavio.cmn.config.AppConfig;

/**
 * The identity that reports are made under: the app's device config.
 */
public final class IdentifyProvider {

    public static AppConfig getIdentify() {
        return AppConfig.get();
    }
}

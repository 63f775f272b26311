/*
 * Passes straight through to IdentifyProvider.getIdentify and returns its AppConfig unchanged.
 */
package com.ixtavio.cmn.identify;

import com.ixtavio.cmn.base.IdentifyProvider;
import com.ixtavio.cmn.config.AppConfig;

public final class ModelIdentifyProvider {

    private ModelIdentifyProvider() {
    }

    public static AppConfig getModelIdentify() {
        return IdentifyProvider.getIdentify();
    }
}

package com.ixtavio.cmn.config;

import android.os.Build;

/**
 * The app's device config: the model name that reports are made under.
 */
public final class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig(Build.MODEL);

    public final String model;

    AppConfig(String model) {
        this.model = model;
    }

    public static AppConfig get() {
        return INSTANCE;
    }
}

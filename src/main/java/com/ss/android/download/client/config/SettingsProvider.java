package com.ss.android.download.client.config;

import org.json.JSONObject;

/**
 * The host's settings of the library, asked on every read.
 */
public interface SettingsProvider {

    JSONObject provideSettings();
}

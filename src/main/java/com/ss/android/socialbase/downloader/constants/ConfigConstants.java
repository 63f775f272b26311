package com.ss.android.socialbase.downloader.constants;

import org.json.JSONObject;

/**
 * Values read from the host's download config when the engine starts.
 */
public final class ConfigConstants {
    public static volatile String configValue;
    public static volatile String configValueUpper;
    public static final JSONObject defaultConfig = new JSONObject();

    private ConfigConstants() {
    }
}

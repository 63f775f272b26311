package com.bytedance.sdk.core.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * Hands fetched settings to the listener the app registers. Addresses resolve to themselves: the
 * library keeps no address table of its own.
 */
public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    private volatile Context context;
    private volatile boolean mainProcess;
    private volatile SettingsListener listener;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean mainProcess) {
        this.context = context.getApplicationContext();
        this.mainProcess = mainProcess;
    }

    public String resolve(String address) {
        return address;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public SettingsListener getListener() {
        return listener;
    }

    public interface SettingsListener {
        void onSettingsReceived(JSONObject data);

        void onRefresh();

        void onLoad();
    }
}

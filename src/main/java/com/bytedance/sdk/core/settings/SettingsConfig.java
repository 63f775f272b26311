package com.bytedance.sdk.core.settings;

import android.content.Context;
import android.location.Address;

/**
 * What the host app tells the settings fetch about itself; set through
 * SdkFacade.setConfigProvider.
 */
public interface SettingsConfig {
    Address getAddress(Context context);

    String getAppId();

    String getDeviceId();

    String getChannel();

    String getVersionName();

    int getVersionCode();

    String[] getHosts();
}

// Stand-in for the device-info component API that the network core looks up.
package com.heytap.device.api;

public interface DeviceInfo {
    String getBrand();

    String getModel();

    String getVersionName();

    String getPackageName2();
}

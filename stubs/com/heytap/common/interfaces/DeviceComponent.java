// Stand-in for the network core's device facts component.
package com.heytap.common.interfaces;

public interface DeviceComponent {
    String getDeviceModel();

    String getRomVersion();

    String getOsVersion();

    String getCarrierName();
}

// Stand-in for the GDT ad network SDK's manager: this host never initialises the network.
package com.qq.e.comm.managers;

import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.APPStatus;
import com.qq.e.comm.managers.status.DeviceStatus;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() { return INSTANCE; }
    public boolean isInitialized() { return false; }
    public SM getSM() { return null; }
    public DeviceStatus getDeviceStatus() { return null; }
    public APPStatus getAppStatus() { return null; }
}

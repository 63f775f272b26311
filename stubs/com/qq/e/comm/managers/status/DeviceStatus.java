// Stand-in for the GDT ad network SDK's device status, read from the Android build and display.
package com.qq.e.comm.managers.status;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class DeviceStatus {
    public final String model = Build.MODEL;

    public String getPlainDid() { return null; }
    public String getLanguage() { return Locale.getDefault().getLanguage(); }
    public int getDeviceWidth() { return Resources.getSystem().getDisplayMetrics().widthPixels; }
    public int getDeviceHeight() { return Resources.getSystem().getDisplayMetrics().heightPixels; }
    public int getDeviceDensity() { return Resources.getSystem().getDisplayMetrics().densityDpi; }
    public int getVersion() { return Build.VERSION.SDK_INT; }
    public String getOperator() { return null; }
}

// Stand-in for the GDT ad network SDK's settings manager.
package com.qq.e.comm.managers.setting;

public class SM {
    private String suid;
    private String devCloudSettingSig;
    private String sdkCloudSettingSig;

    public String getSuid() { return suid; }
    public String getDevCloudSettingSig() { return devCloudSettingSig; }
    public String getSdkCloudSettingSig() { return sdkCloudSettingSig; }
}

// Stand-in for the GDT ad network SDK's request JSON builders.
package com.qq.e.comm.net;

import com.qq.e.comm.managers.plugin.PM;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.APPStatus;
import com.qq.e.comm.managers.status.DeviceStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfoBuilder {
    public static JSONObject buildSettingJson(SM sm) throws JSONException {
        JSONObject json = new JSONObject();
        if (sm != null) {
            json.putOpt("suid", sm.getSuid());
        }
        return json;
    }

    public static JSONObject buildAppJson(APPStatus status) {
        return new JSONObject();
    }

    public static JSONObject buildDeviceJson(DeviceStatus status) throws JSONException {
        JSONObject json = new JSONObject();
        if (status != null) {
            json.putOpt("model", status.model);
            json.putOpt("version", status.getVersion());
        }
        return json;
    }

    public static JSONObject buildPluginJson(PM pm) throws JSONException {
        JSONObject json = new JSONObject();
        if (pm != null) {
            json.put("version", pm.getPluginVersion());
        }
        return json;
    }
}

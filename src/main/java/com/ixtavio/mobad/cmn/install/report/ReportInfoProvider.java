package com.ixtavio.mobad.cmn.install.report;

import android.content.Context;

import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.service.AdBlocker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report info that a content page asks for: the app, its package and the SDK version, as JSON.
 */
public final class ReportInfoProvider {

    private ReportInfoProvider() {
    }

    public static String getInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("appId", AdBlocker.getInstance().getAppId());
            info.put("pkg", context.getPackageName());
            info.put("sdkVer", RequestInfo.SDK_VER_NAME);
        } catch (JSONException e) {
            return "";
        }
        return info.toString();
    }
}

// Stand-in for the GDT ad network SDK's parsed settings.
package com.qq.e.comm.managers.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsHolder {
    final JSONObject json;

    public SettingsHolder(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }
}

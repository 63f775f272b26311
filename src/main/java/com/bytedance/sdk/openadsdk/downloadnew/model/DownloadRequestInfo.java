/*
 * Holds a download request's tag, label, extras and ad, with chainable setters that return this.
 * toJson writes the fields under keys from slices 26–52. fromJson reads them under keys from
 * slices 0–26 and rebuilds the ad through AdInfoParser.
 */
package com.bytedance.sdk.openadsdk.downloadnew.model;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.AdInfoParser;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import org.json.JSONObject;

public class DownloadRequestInfo {
    /**
     * The short table read by decryptString: slices 0–26 are used by fromJson, and slices 26–52 by
     * toJson.
     */
    private static short[] encodedStrings = {1698, 1719, 1713, 3635, 3646, 3645, 3642, 3635, 815, 818, 830, 824, 811, 7745, 7757,
            7768, 7753, 7774, 7749, 7757, 7744, 7795, 7745, 7753, 7768, 7757, 6630, 6643, 6645, 3127, 3130, 3129, 3134,
            3127, 8130, 8159, 8147, 8149, 8134, 2297, 2293, 2272, 2289, 2278, 2301, 2293, 2296, 2251, 2297, 2289, 2272,
            2293};
    public AdInfo adModel;
    public JSONObject extras;
    public String label;
    public String tag;

    @NonNull
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            // Tag and label are always put. org.json's put with a null value removes the key, so a
            // null tag or label leaves no entry.
            jSONObject.put(decryptString(26, 29, 6546), this.tag);
            jSONObject.put(decryptString(29, 34, 3163), this.label);
            if (this.extras != null) {
                // Extras are written only when set, and the ad only when set, using its own
                // toJson.
                jSONObject.put(decryptString(34, 39, 8103), this.extras);
            }
            if (this.adModel != null) {
                jSONObject.put(decryptString(39, 52, 2196), this.adModel.toJson());
            }
        } catch (Exception unused) {
        }
        return jSONObject;
    }

    public static DownloadRequestInfo fromJson(JSONObject json) {
        // A null input returns null; any other input always returns an object, possibly with every
        // field null.
        if (json == null) {
            return null;
        }
        String strOptString = null;
        String strOptString2 = null;
        JSONObject jSONObjectOptJSONObject = null;
        AdInfo adInfo = null;
        // Values read before a failure are kept; the remaining ones stay null.
        try {
            // The null fallback keeps a missing tag or label null instead of an empty string.
            strOptString = json.optString(decryptString(0, 3, 1750), null);
            strOptString2 = json.optString(decryptString(3, 8, 3679), null);
            jSONObjectOptJSONObject = json.optJSONObject(decryptString(8, 13, 842));
            adInfo = AdInfoParser.parse(json.optJSONObject(decryptString(13, 26, 7724)));
        } catch (Exception unused) {
        }
        // Fields read before an exception keep their values; the rest stay null.
        return create().setTag(strOptString).setLabel(strOptString2).setExtras(jSONObjectOptJSONObject).setAdModel(adInfo);
    }

    public DownloadRequestInfo setAdModel(AdInfo adInfo) {
        this.adModel = adInfo;
        return this;
    }

    public DownloadRequestInfo setExtras(JSONObject jSONObject) {
        this.extras = jSONObject;
        return this;
    }

    public DownloadRequestInfo setTag(String str) {
        this.tag = str;
        return this;
    }

    public DownloadRequestInfo setLabel(String str) {
        this.label = str;
        return this;
    }

    public static DownloadRequestInfo create() {
        return new DownloadRequestInfo();
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decryptString(int start, int end, int key) {
        // XORs each short in [start, end) with key, giving end - start chars. For example, (13,
        // 26, key) yields 13 chars.
        int fieldIndex = 0;
        char[] chars = new char[end - start];
        for (int codeOffset = start; codeOffset < end; codeOffset++) {
            chars[fieldIndex] = (char) (encodedStrings[codeOffset] ^ key);
            fieldIndex++;
        }
        return new String(chars);
    }
}

/*
 * Static factories that turn an AdInfo into builders for the download library. buildEventWithTag
 * and buildEvent produce AdDownloadModel builders, buildModelConfig produces DownloadExtras, and
 * buildAdEvent produces a DownloadConfigBuilder. Both model builders embed a DownloadRequestInfo's
 * JSON under a key built from the table, parse the ad's name as the numeric ad id, and set the
 * independent-process flag when multi-process mode is enabled.
 */
package com.bytedance.sdk.openadsdk.downloadnew.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadExtras;
import com.ss.android.downloadad.api.model.builder.DownloadConfigBuilder;

import org.json.JSONObject;

public class DownloadEventBuilder {
    /**
     * The short table read by decryptString. buildAdEvent uses slices 0–64; the two model builders
     * use 64–90 and 90–116 as their JSON keys.
     */
    private static short[] encodedStrings = {2458, 2453, 2448, 2458, 2450, 2470, 2442, 2445, 2456, 2443, 2445, 2807, 2808, 2813,
            2807, 2815, 2763, 2807, 2811, 2810, 2784, 2813, 2810, 2785, 2801, 5113, 5110, 5107, 5113, 5105, 5061, 5098,
            5115, 5103, 5097, 5119, 433, 442, 418, 443, 441, 442, 436, 433, 394, 435, 436, 444, 441, 432, 433, 2362,
            2357, 2352, 2362, 2354, 2310, 2352, 2359, 2346, 2349, 2360, 2357, 2357, 6265, 6246, 6259, 6264, 6217, 6263,
            6258, 6217, 6245, 6258, 6269, 6217, 6258, 6265, 6241, 6264, 6266, 6265, 6263, 6258, 6217, 6259, 6254, 6242,
            6244, 6263, 6003, 5996, 6009, 6002, 5955, 6013, 6008, 5955, 5999, 6008, 6007, 5955, 6008, 6003, 5995, 6002,
            6000, 6003, 6013, 6008, 5955, 6009, 5988, 5992, 5998, 6013};

    /**
     * A null ad or an empty eventTag returns a bare builder with nothing set.
     */
    public static AdDownloadModel.Builder buildEventWithTag(String eventTag, String tag, AdInfo adModel, JSONObject extras) {
        if (adModel == null) {
            return new AdDownloadModel.Builder();
        }
        if (TextUtils.isEmpty(eventTag)) {
            return new AdDownloadModel.Builder();
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // If building or storing the request JSON fails, the empty jSONObject is still
            // attached below as the extra.
            jSONObject.put(decryptString(90, 116, 5916), DownloadRequestInfo.create().setTag(tag).setExtras(extras).setAdModel(adModel).toJson());
        } catch (Exception unused) {
        }
        // Long.valueOf throws NumberFormatException for a non-numeric name, outside any try. The toast
        // and notification flags always receive opposite values of isEnabled.
        AdDownloadModel.Builder eventBuilder = new AdDownloadModel.Builder().setAdId(Long.valueOf(adModel.getName()).longValue()).setDownloadUrl(adModel.getPrimaryItem() == null ? null : adModel.getPrimaryItem().getUrl()).setIsShowToast(ConfigManager.get().isEnabled()).setIsShowNotification(!ConfigManager.get().isEnabled()).setLogExtra(adModel.getAppId()).setExtra(jSONObject).setDeepLink(eventTag).setIsAd(true);
        // The flag is only ever set to true here, never cleared.
        if (MultiProcessUtils.isMultiProcessEnabled()) {
            eventBuilder.setNeedIndependentProcess(true);
        }
        return eventBuilder;
    }

    /**
     * Unlike buildEventWithTag, only a null ad short-circuits; a null or empty eventTag still
     * builds a full model.
     */
    public static AdDownloadModel.Builder buildEvent(String eventTag, AdInfo ad, JSONObject jsonObject) {
        if (ad == null) {
            return new AdDownloadModel.Builder();
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // Here eventTag is stored as the request tag. Unlike buildEventWithTag, setDeepLink later
            // receives the deep-link URL, not the event tag.
            jSONObject.put(decryptString(64, 90, 6166), DownloadRequestInfo.create().setTag(eventTag).setExtras(jsonObject).setAdModel(ad).toJson());
        } catch (Exception unused) {
        }
        // The download URL is null when the ad has no primary item.
        AdDownloadModel.Builder eventBuilder = new AdDownloadModel.Builder().setAdId(Long.valueOf(ad.getName()).longValue()).setDownloadUrl(ad.getPrimaryItem() == null ? null : ad.getPrimaryItem().getUrl()).setIsShowToast(ConfigManager.get().isEnabled()).setIsShowNotification(!ConfigManager.get().isEnabled()).setLogExtra(ad.getAppId()).setExtra(jSONObject).setIsAd(true);
        AdDownloadInfo downloadInfo = ad.getDownloadInfo();
        // Deep link, open URL and web URL are set only when the ad carries download info.
        if (downloadInfo != null) {
            eventBuilder.setDeepLink(downloadInfo.getDeepLinkUrl()).setOpenUrl(downloadInfo.getOpenUrl()).setWebUrl(downloadInfo.getWebUrl());
        }
        // The independent process is asked for only when multi-process mode is on.
        if (MultiProcessUtils.isMultiProcessEnabled()) {
            eventBuilder.setNeedIndependentProcess(true);
        }
        if (ad.getPlatform() != null) {
            eventBuilder.setAppName(ad.getPlatform().getAppName());
            eventBuilder.setPackageName(ad.getPackageName());
            // The icon is only set unless the type is 2 outside of interaction types 5 and 15.
            if (ad.getPlatform().getType() != 2 || ad.getInteractionType() == 5 || ad.getInteractionType() == 15) {
                // Type 1 uses the platform icon URL, and other allowed types use the ad's logo.
                // For example, type 2 with interaction 5 gets the logo, and type 2 with
                // interaction 3 gets no icon.
                eventBuilder.setAppIcon(ad.getPlatform().getType() == 1 ? ad.getPlatform().getIconUrl() : ad.getLogoUrl());
            }
        }
        return eventBuilder;
    }

    public static DownloadExtras.Builder buildModelConfig(AdInfo adInfo) {
        // A null ad gives 0 for both modes.
        int switchValueC = adInfo == null ? 0 : adInfo.getSwitchValueC();
        int switchValueD = adInfo == null ? 0 : adInfo.getSwitchValueD();
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getExt())) {
            // A non-empty ext forces download mode 2, whatever the switch value. For example, a
            // switch value of 0 with ext "x" becomes 2.
            switchValueD = 2;
        }
        // The dialog flag is always true, for null ads too.
        return new DownloadExtras.Builder().setLinkMode(switchValueC).setDownloadMode(switchValueD).setShowDialog(true).useDefaults();
    }

    public static DownloadConfigBuilder buildAdEvent(AdInfo adInfo, String tag) {
        // adInfo is not read; tag fills both the tag and the extra tag. The five labels come from
        // consecutive slices 0–11, 11–25, 25–36, 36–51 and 51–64. Click events are enabled and
        // reporting is disabled.
        return new DownloadConfigBuilder().setTag(tag).setExtraTag(tag).setStartLabel(decryptString(0, 11, 2553)).setPauseLabel(decryptString(11, 25, 2708)).setResumeLabel(decryptString(25, 36, 5018)).setInstallLabel(decryptString(36, 51, 469)).setOpenLabel(decryptString(51, 64, 2393)).enableClickEvent().setReportEnabled(false);
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decryptString(int start, int end, int key) {
        // XORs each short in [start, end) with key, giving end - start chars. For example, (90,
        // 116, key) yields 26 chars.
        int fieldIndex = 0;
        char[] chars = new char[end - start];
        for (int codeOffset = start; codeOffset < end; codeOffset++) {
            chars[fieldIndex] = (char) (encodedStrings[codeOffset] ^ key);
            fieldIndex++;
        }
        return new String(chars);
    }
}

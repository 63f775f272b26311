/*
 * Converts the app-wide config to and from a JSON object whose keys match the config's field
 * names. Each of the seven per-format ad configs goes through AdConfigCodec, while the four flags
 * and the download limit are read and written directly. fromJson sets only the keys that are
 * present, so absent ones keep the builder's defaults, and any parse or type error makes it return
 * null rather than a partial config. toJson writes only non-null ad configs and swallows errors,
 * so it can return a partly filled object.
 */
package com.ixtavio.mobad.service.strategy2;

import com.ixtavio.mobad.strategy.proto.AppConfig;

import org.json.JSONObject;

/**
 * JSON form of the app-wide config, as kept in the strategy cache. A null or unreadable text
 * gives null.
 */
public final class AppConfigCodec {

    /**
     * Example: {"maxDownloadNums":3} yields a config with only that limit set. A key whose value
     * is JSON null or of the wrong type makes getJSONObject, getBoolean or getInt throw, and the
     * catch turns that into null for the whole config.
     */
    public static AppConfig fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AppConfig.Builder builder = new AppConfig.Builder();
            if (json.has("bannerAdConfig")) builder.bannerAdConfig(AdConfigCodec.fromJson(json.getJSONObject("bannerAdConfig")));
            if (json.has("interstitialAdConfig")) builder.interstitialAdConfig(AdConfigCodec.fromJson(json.getJSONObject("interstitialAdConfig")));
            if (json.has("interstitialVideoAdConfig")) builder.interstitialVideoAdConfig(AdConfigCodec.fromJson(json.getJSONObject("interstitialVideoAdConfig")));
            if (json.has("nativeAdConfig")) builder.nativeAdConfig(AdConfigCodec.fromJson(json.getJSONObject("nativeAdConfig")));
            if (json.has("nativeTemplateAdConfig")) builder.nativeTemplateAdConfig(AdConfigCodec.fromJson(json.getJSONObject("nativeTemplateAdConfig")));
            if (json.has("rewardVideoAdConfig")) builder.rewardVideoAdConfig(AdConfigCodec.fromJson(json.getJSONObject("rewardVideoAdConfig")));
            if (json.has("splashAdConfig")) builder.splashAdConfig(AdConfigCodec.fromJson(json.getJSONObject("splashAdConfig")));
            if (json.has("deviceIdRequired")) builder.deviceIdRequired(json.getBoolean("deviceIdRequired"));
            if (json.has("isShowDownloadToastBar")) builder.isShowDownloadToastBar(json.getBoolean("isShowDownloadToastBar"));
            if (json.has("isWifiRemindDownload")) builder.isWifiRemindDownload(json.getBoolean("isWifiRemindDownload"));
            if (json.has("maxDownloadNums")) builder.maxDownloadNums(json.getInt("maxDownloadNums"));
            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(AppConfig config) {
        JSONObject json = new JSONObject();
        if (config == null) {
            return null;
        }
        try {
            if (config.bannerAdConfig != null) json.put("bannerAdConfig", AdConfigCodec.toJson(config.bannerAdConfig));
            if (config.interstitialAdConfig != null) json.put("interstitialAdConfig", AdConfigCodec.toJson(config.interstitialAdConfig));
            if (config.interstitialVideoAdConfig != null) json.put("interstitialVideoAdConfig", AdConfigCodec.toJson(config.interstitialVideoAdConfig));
            if (config.nativeAdConfig != null) json.put("nativeAdConfig", AdConfigCodec.toJson(config.nativeAdConfig));
            if (config.nativeTemplateAdConfig != null) json.put("nativeTemplateAdConfig", AdConfigCodec.toJson(config.nativeTemplateAdConfig));
            if (config.rewardVideoAdConfig != null) json.put("rewardVideoAdConfig", AdConfigCodec.toJson(config.rewardVideoAdConfig));
            if (config.splashAdConfig != null) json.put("splashAdConfig", AdConfigCodec.toJson(config.splashAdConfig));
            // putOpt skips a key whose value is null, so an unset flag or limit is left out and
            // reads back through fromJson as the builder's default.
            json.putOpt("deviceIdRequired", config.deviceIdRequired);
            json.putOpt("isShowDownloadToastBar", config.isShowDownloadToastBar);
            json.putOpt("isWifiRemindDownload", config.isWifiRemindDownload);
            json.putOpt("maxDownloadNums", config.maxDownloadNums);
        } catch (Exception ignored) {
        }
        // This is also reached after a failed put, and it returns whatever keys were added before
        // the failure.
        return json.toString();
    }
}

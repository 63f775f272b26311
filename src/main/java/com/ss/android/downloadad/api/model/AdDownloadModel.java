/*
 * Holds the fields of one ad download and serves them through the DownloadModel getters, several
 * of which reuse one field under another name or fall back on a second field when their own is
 * null. The Builder writes straight into a single instance it creates up front, and build() hands
 * out that same instance, so later Builder calls still change a model already returned. Unless the
 * Builder sets them, ad, toast and notification are on, modelType is 1, valid is true and the
 * timestamp is the time the instance was created.
 */
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.link.DeepLink;
import com.ss.android.download.api.model.DownloadModel;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The download model of an ad, built by the host through its Builder.
 */
public class AdDownloadModel implements DownloadModel {

    protected long id;
    protected long downloadId;
    protected String downloadUrl;
    protected String packageName;
    protected String title;
    protected String fileName;
    protected String savePath;
        protected String channel;
    protected String label;
    protected String tag;
    protected String logExtra;
    protected String notificationTag;
    protected String downloadTag;
    protected String screen;
    protected long modelId;
    protected int versionCode;
    protected String versionName;
    protected DeepLink deepLink;
    protected JSONObject extraJson;
    protected JSONObject extraParams;
    protected Map<String, String> headers;
    protected List<String> mirrorUrls;
    protected int appType;
    /**
     * Starts at 1 rather than 0; only setModelType in the Builder changes it.
     */
    protected int modelType = 1;
    protected int downloadMode;
    /**
     * Read by both isAd and isAppAdEnabled, so those two always agree.
     */
    protected boolean ad = true;
    protected boolean forceDownload;
    protected boolean showToast = true;
    protected boolean showNotification = true;
    protected String openUrl;
    protected String webUrl;
    protected String appIcon;
    /**
     * Taken when the object is constructed, which is when its Builder is created, not when build()
     * is called; refreshExtra sets it again.
     */
    protected long timestamp = System.currentTimeMillis();
    protected int networkType;
    protected boolean valid = true;

    /**
     * Wraps the string in a new DeepLink each time, replacing any earlier one; getDeepLink returns
     * that object.
     */
    public void setDeepLink(String openUrl) {
        this.deepLink = new DeepLink(openUrl);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** Marks the model as fresh again when a controller takes it up. */
    public void refreshExtra() {
        this.timestamp = System.currentTimeMillis();
    }

    /** The market or store URL that opens the app's page. */
    public String getOpenUrl() { return openUrl; }

    /** The web page shown instead of the app when it cannot be downloaded. */
    public String getWebUrl() { return webUrl; }

    public String getAppIcon() { return appIcon; }

    @Override public long getId() { return id; }
    @Override public long getDownloadId() { return downloadId; }
    @Override public String getDownloadUrl() { return downloadUrl; }
    @Override public String getPackageName() { return packageName; }
    @Override public String getTitle() { return title; }
    @Override public String getFileName() { return fileName; }
    @Override public String getSavePath() { return savePath; }
    /**
     * Category, store key and package name are all the same packageName field.
     */
    @Override public String getCategory() { return packageName; }
    /**
     * Falls back in two steps: channel, else tag, else downloadUrl. With channel and tag both null
     * and downloadUrl "u", this returns "u".
     */
    @Override public String getChannel() { return channel != null ? channel : getTag(); }
    @Override public String getLabel() { return label; }
    /**
     * A null tag yields the download URL, so callers of getTag get null only when both tag and
     * downloadUrl are null.
     */
    @Override public String getTag() { return tag != null ? tag : downloadUrl; }
    /**
     * Unlike getTag, returns the raw tag with no fallback, so it can be null while getTag is not.
     */
    @Override public String getModelTag() { return tag; }
    @Override public long getModelId() { return modelId; }
    @Override public String getEventName() { return title; }
    @Override public String getEventSource() { return downloadUrl; }
    @Override public String getEventTag() { return tag; }
    @Override public long getEventId() { return id; }
    /**
     * With no screen set, the title is used.
     */
    @Override public String getScreen() { return screen != null ? screen : title; }
    @Override public int getSourceType() { return appType; }
    @Override public int getNetworkType() { return networkType; }
    @Override public long getTimestamp() { return timestamp; }
    @Override public int getVersionCode() { return versionCode; }
    @Override public String getVersionName() { return versionName; }
    @Override public String getLogExtra() { return logExtra; }
    @Override public String getNotificationTag() { return notificationTag; }
    /**
     * Falls back through getTag, so the chain is downloadTag, then tag, then downloadUrl.
     */
    @Override public String getDownloadTag() { return downloadTag != null ? downloadTag : getTag(); }
    @Override public String getStoreKey() { return packageName; }
    @Override public String getFilePath() { return savePath; }
    @Override public String getExtraData() { return logExtra; }
    @Override public DeepLink getDeepLink() { return deepLink; }
    @Override public JSONObject getExtraJson() { return extraJson; }
    @Override public JSONObject getExtraParams() { return extraParams; }
    @Override public Map<String, String> getHeaders() { return headers; }
    @Override public List<String> getMirrorUrls() { return mirrorUrls; }
    @Override public int getAppType() { return appType; }
    @Override public int getModelType() { return modelType; }
    @Override public int getDownloadMode() { return downloadMode; }
    /**
     * Fixed values: one task, buffer size 0, and debug, static and delete-on-fail always false.
     */
    @Override public int getMaxTasks() { return 1; }
    @Override public int getBufferSize() { return 0; }
    @Override public boolean isAd() { return ad; }
    @Override public boolean isValid() { return valid; }
    @Override public boolean isDebug() { return false; }
    @Override public boolean isStatic() { return false; }
    /**
     * Backed by the showNotification flag, which defaults to true.
     */
    @Override public boolean isEnabled() { return showNotification; }
    @Override public boolean isForceDownload() { return forceDownload; }
    @Override public boolean isDeleteOnFail() { return false; }
    @Override public boolean isAppAdEnabled() { return ad; }
    @Override public boolean shouldShowToast() { return showToast; }

    /**
     * Each Builder owns exactly one model; calling build() twice returns the same object both
     * times.
     */
    public static final class Builder {
        private final AdDownloadModel model = new AdDownloadModel();

        public Builder setAdId(long id) { model.id = id; return this; }
        public Builder setDownloadUrl(String url) { model.downloadUrl = url; return this; }
        public Builder setPackageName(String name) { model.packageName = name; return this; }
        /**
         * The app name becomes the title, which also serves as event name and as the screen
         * fallback.
         */
        public Builder setAppName(String name) { model.title = name; return this; }
        public Builder setFileName(String name) { model.fileName = name; return this; }
        public Builder setFilePath(String path) { model.savePath = path; return this; }
        public Builder setLogExtra(String logExtra) { model.logExtra = logExtra; return this; }
        public Builder setExtra(JSONObject extra) { model.extraJson = extra; return this; }
        public Builder setExtraParams(JSONObject params) { model.extraParams = params; return this; }
        public Builder setHeaders(Map<String, String> headers) { model.headers = headers; return this; }
        /**
         * Goes through the model's setDeepLink, so the string is wrapped in a new DeepLink.
         */
        public Builder setDeepLink(String openUrl) { model.setDeepLink(openUrl); return this; }
        public Builder setVersionCode(int code) { model.versionCode = code; return this; }
        public Builder setVersionName(String name) { model.versionName = name; return this; }
        public Builder setTag(String tag) { model.tag = tag; return this; }
        public Builder setIsAd(boolean ad) { model.ad = ad; return this; }
        public Builder setModelType(int type) { model.modelType = type; return this; }
        public Builder setIsShowToast(boolean show) { model.showToast = show; return this; }
        /**
         * Sets forceDownload, the value isForceDownload returns.
         */
        public Builder setNeedIndependentProcess(boolean force) { model.forceDownload = force; return this; }
        public Builder setNotificationTag(String tag) { model.notificationTag = tag; return this; }
        public Builder setIsShowNotification(boolean show) { model.showNotification = show; return this; }
        public Builder setOpenUrl(String url) { model.openUrl = url; return this; }
        public Builder setWebUrl(String url) { model.webUrl = url; return this; }
        public Builder setAppIcon(String iconUrl) { model.appIcon = iconUrl; return this; }

        /**
         * Returns the Builder's own instance without copying it.
         */
        public AdDownloadModel build() {
            return model;
        }
    }
}

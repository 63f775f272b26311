/*
 * Plain holder for the app a download ad offers: callers fill the first three fields through
 * setters and read all ten through getters.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * The app that a download ad offers.
 */
public class AdDownloadInfo {
    private String appName;
    private String packageName;
    private String downloadUrl;
    /**
     * This class never assigns iconUrl or any field after it, so within it they keep their
     * defaults: null for the strings, 0.0 for score, 0 for size and count.
     */
    private String iconUrl;
    /**
     * Stored as a double, so a fractional score such as 4.5 is kept as is.
     */
    private double score;
    private long appSize;
    private int commentCount;
    private String deepLinkUrl;
    private String openUrl;
    private String webUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getScore() {
        return score;
    }

    public long getAppSize() {
        return appSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}

/*
 * Public fields that DownloadConfigBuilder writes directly and the DownloadConfig getters read
 * back. Several getters expose a field under a different name, for example the URL getters return
 * label fields, and some fields back two getters.
 */
package com.ss.android.downloadapi.base.model;

import com.ss.android.download.api.model.DownloadConfig;

import org.json.JSONObject;

/**
 * The plain DownloadConfig; DownloadConfigBuilder fills it.
 */
public class AdDownloadConfig implements DownloadConfig {

    public String logTag;
    public String sessionId;
    public String source;
    public String clickLabel;
    public String pauseLabel;
    public String resumeLabel;
    public String installLabel;
    public String openLabel;
    public String deepLinkLabel;
    public JSONObject configJson;
    public int sendFlag;
    public int checkMode;
    public boolean local;
    public boolean clickEventEnabled;
    /**
     * Defaults to true, so isLogEnabled is true unless setReportEnabled(false) is called and click
     * events stay off.
     */
    public boolean reportEnabled = true;
    public boolean reportOnce;

    @Override public String getLogTag() { return logTag; }
    /**
     * Returns logTag again, the same value as getLogTag.
     */
    @Override public String getLogId() { return logTag; }
    @Override public String getSessionId() { return sessionId; }
    @Override public String getShowTag() { return sessionId; }
    @Override public String getSource() { return source; }
    /**
     * The URL getters return label fields: click returns clickLabel, show returns pauseLabel,
     * finish returns resumeLabel, install returns installLabel, open returns openLabel.
     */
    @Override public String getClickUrl() { return clickLabel; }
    @Override public String getShowUrl() { return pauseLabel; }
    @Override public String getDeepLinkUrl() { return deepLinkLabel; }
    @Override public String getFinishUrl() { return resumeLabel; }
    @Override public String getInstallUrl() { return installLabel; }
    @Override public String getOpenUrl() { return openLabel; }
    @Override public JSONObject getConfigJson() { return configJson; }
    @Override public int getSendFlag() { return sendFlag; }
    @Override public int getCheckMode() { return checkMode; }
    /**
     * Backed by reportOnce.
     */
    @Override public boolean getLogType() { return reportOnce; }
    @Override public boolean isLocal() { return local; }
    /**
     * With reportEnabled false and clickEventEnabled true the result is true; it is false only
     * when both are false.
     */
    @Override public boolean isLogEnabled() { return reportEnabled || clickEventEnabled; }
}

/*
 * Fills an AdDownloadConfig field by field and returns it as a DownloadConfig. Several setter
 * names differ from the field they write and from the getter that later reads it, so the mapping
 * in each setter is what decides which getter sees the value.
 */
package com.ss.android.downloadad.api.model.builder;

import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.downloadapi.base.model.AdDownloadConfig;

/**
 * Builds the DownloadConfig of an ad download.
 */
public class DownloadConfigBuilder {

    private final AdDownloadConfig config = new AdDownloadConfig();

    public DownloadConfigBuilder setTag(String tag) { config.logTag = tag; return this; }
    /**
     * Writes sessionId, which both getSessionId and getShowTag return.
     */
    public DownloadConfigBuilder setExtraTag(String extraTag) { config.sessionId = extraTag; return this; }
    /**
     * The two setLabel overloads write different fields: the boolean goes to local (isLocal), the
     * String to deepLinkLabel (getDeepLinkUrl).
     */
    public DownloadConfigBuilder setLabel(boolean local) { config.local = local; return this; }
    public DownloadConfigBuilder setLabel(String label) { config.deepLinkLabel = label; return this; }
    public DownloadConfigBuilder setStartLabel(String label) { config.clickLabel = label; return this; }
    public DownloadConfigBuilder setPauseLabel(String label) { config.pauseLabel = label; return this; }
    public DownloadConfigBuilder setResumeLabel(String label) { config.resumeLabel = label; return this; }
    public DownloadConfigBuilder setInstallLabel(String label) { config.installLabel = label; return this; }
    public DownloadConfigBuilder setOpenLabel(String label) { config.openLabel = label; return this; }
    /**
     * Can only turn click events on; because isLogEnabled ORs this with reportEnabled, logging
     * stays on if either is set.
     */
    public DownloadConfigBuilder enableClickEvent() { config.clickEventEnabled = true; return this; }
    public DownloadConfigBuilder setReportEnabled(boolean enabled) { config.reportEnabled = enabled; return this; }
    public DownloadConfigBuilder setReportOnce(boolean once) { config.reportOnce = once; return this; }

    /**
     * Returns the builder's one config instance, so later setter calls still change it.
     */
    public DownloadConfig build() {
        return config;
    }
}

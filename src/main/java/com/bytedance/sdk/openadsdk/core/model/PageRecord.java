/*
 * Mutable record of a cached landing page whose setters return the record itself, so fields can be
 * set in one chain such as new PageRecord().setAppId(id).setName(name).
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * A cached landing-page record.
 */
public class PageRecord {
    /**
     * Unset string fields read as null.
     */
    private String appId;
    private String pageUrl;
    private String name;
    private String configUrl;
    private String eid;
    private String adaptInfo;
    /**
     * Boxed, so it is null until set; unboxing it to a long before a set throws
     * NullPointerException.
     */
    private Long updateTime;

    public String getAppId() {
        return appId;
    }

    public PageRecord setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public PageRecord setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public PageRecord setName(String name) {
        this.name = name;
        return this;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public PageRecord setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
        return this;
    }

    public String getEid() {
        return eid;
    }

    public PageRecord setEid(String eid) {
        this.eid = eid;
        return this;
    }

    public String getAdaptInfo() {
        return adaptInfo;
    }

    public PageRecord setAdaptInfo(String adaptInfo) {
        this.adaptInfo = adaptInfo;
        return this;
    }

    /**
     * The page's value is its configuration.
     */
    public String getValue() {
        // Reads the same field as getConfigUrl, so the two always agree and setConfigUrl changes
        // both.
        return configUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public PageRecord setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}

/*
 * A mutable holder for a landing page's URLs, name, eid and adaptInfo, filled through chained
 * setters.
 */
package com.bytedance.sdk.openadsdk.core.applist;

/**
 * A landing page's configuration: where the page and its config are fetched from.
 */
public class ConfigEntry {
    public String pageUrl;
    public String name;
    public String configUrl;
    public String eid;
    public String adaptInfo;

    /**
     * All fields of the new entry start null.
     */
    public static ConfigEntry create() {
        return new ConfigEntry();
    }

    /**
     * Each setter stores its value without checking it and returns this. That allows
     * ConfigEntry.create().setPageUrl(a).setConfigUrl(b) in one expression.
     */
    public ConfigEntry setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public ConfigEntry setName(String name) {
        this.name = name;
        return this;
    }

    public ConfigEntry setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
        return this;
    }

    public ConfigEntry setEid(String eid) {
        this.eid = eid;
        return this;
    }

    public ConfigEntry setAdaptInfo(String adaptInfo) {
        this.adaptInfo = adaptInfo;
        return this;
    }
}

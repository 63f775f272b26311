/*
 * Immutable holder of the six strings that describe an ad's render template, set once in the
 * constructor and read through one getter each.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * The render template of an ad.
 */
public class AdTemplate {
    private final String id;
    private final String url;
    private final String md5;
    private final String data;
    private final String version;
    private final String diffData;

    /**
     * No argument is checked, so any of them, null or empty included, is kept and returned as
     * given.
     */
    public AdTemplate(String id, String url, String md5, String data, String version, String diffData) {
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.data = data;
        this.version = version;
        this.diffData = diffData;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getData() {
        return data;
    }

    public String getVersion() {
        return version;
    }

    public String getDiffData() {
        return diffData;
    }
}

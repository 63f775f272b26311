/*
 * Immutable name, version, channel and type of the ad platform, plus an icon URL that has no
 * setter.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * The platform an ad is served for.
 */
public class AdPlatform {
    private final String name;
    private final String version;
    private final String channel;
    private final int type;
    /**
     * Not final, yet never assigned in this class, so getIconUrl returns null.
     */
    private String iconUrl;

    public AdPlatform(String name, String version, String channel, int type) {
        this.name = name;
        this.version = version;
        this.channel = channel;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppName() {
        // Returns the same field as getName.
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
